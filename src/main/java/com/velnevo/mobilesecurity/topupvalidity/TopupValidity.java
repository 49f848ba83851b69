/*
 * Plain data holder for a top-up validity reply: a status, a message, old and new license keys,
 * and a nested LicenseData with a new expiry date and the old license key.
 */
package com.velnevo.mobilesecurity.topupvalidity;

public class TopupValidity
{
   private  LicenseData Data;
    private  String Message;

    private String newlic;
    private  String oldlic;
    private   String Status;


  public TopupValidity(){}

   /**
    * Package-private, unlike the other accessors, so only classes in this package can read Data.
    */
   LicenseData getData ()
    {
        return Data;
    }

    public String getMessage ()
    {
        return Message;
    }

    /**
     * The accessor names say key, while the backing fields are newlic and oldlic.
     */
    public String getNew_key(){return newlic;}
    public String getOld_key() {
            return oldlic;
        }



    public String getStatus ()
    {
        return Status;
    }

    public void setData (LicenseData  Data)
    {
        this.Data = Data;
    }

    public void setMessage (String Message)
    {
        this.Message = Message;
    }



    public void setNew_key(String new_key)
    {
        this.newlic=new_key;
    }
    public void setOld_key(String old_key)
    {
        this.oldlic=old_key;
    }
    public void setStatus (String Status)
    {
        this.Status = Status;
    }

/**
 * Static, so it can be created on its own without an enclosing TopupValidity.
 */
public static class LicenseData {

 private String NewExpiryDate ,OldLicKey;

 public LicenseData(){}

   public String getNewExpiryDate ()
    {
        return NewExpiryDate;
    }

    public String getOldLicKey ()
    {
        return OldLicKey;
    }

    public void setNewExpiryDate (String NewExpiryDate)
    {
        this.NewExpiryDate = NewExpiryDate;
    }

    public void setOldLicKey (String OldLicKey)
    {
        this.OldLicKey = OldLicKey;
    }

}


 }
