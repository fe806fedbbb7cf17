/*
 * Holds one device's command details, DeviceID, device_phone_number, immobilizeID, accountid and
 * matricule, with a getter and setter for each. SessionManager saves lists of these as JSON
 * through Gson, which reads and writes the fields by their names. Renaming a field therefore
 * changes the stored JSON keys, and lists saved before the rename would no longer fill that field.
 */
package com.welrorex.mobile;

public class Sms {

    /**
     * Spelled with a capital D, which is also its key in the stored favorites JSON.
     */
    private String DeviceID;
    private String device_phone_number;
    private String immobilizeID;
    private String accountid;
    private String matricule;
    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        DeviceID=deviceID;
    }

    public String getDevice_phone_number() {
        return device_phone_number;
    }

    public void setDevice_phone_number(String device_phone_number) {
        this.device_phone_number = device_phone_number;
    }

    public String getImmobilizeID() {
        return immobilizeID;
    }

    public void setImmobilizeID(String immobilizeID) {
        this.immobilizeID = immobilizeID;
    }

    public String getMatricule() {
        return matricule;
    }

    public void setMatricule(String matricule) {
        this.matricule = matricule;
    }

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }


    public Sms(String deviceid, String device_phone_number, String immobilizeid,String accountid,String matricule) {
        super();
        this.DeviceID = deviceid;
        this.device_phone_number = device_phone_number;
        this.immobilizeID = immobilizeid;
        this.accountid = accountid;
        this.matricule = matricule;
    }
}
