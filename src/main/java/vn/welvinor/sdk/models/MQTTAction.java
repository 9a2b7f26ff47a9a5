/*
 * A mutable holder for one action record. The constructor sets only action, extra and time, so
 * userId, areaId and the three role fields stay null until their setters are called. Each getter
 * returns its field exactly as stored. The fields have package access, so code in the same package
 * can also read and write them directly.
 */
package vn.welvinor.sdk.models;

public class MQTTAction{

    String action;
    String userId;
    String extra;
    /**
     * Boxed Long, so a record can carry no time at all, and getTime can return null.
     */
    Long time;
    String areaId;
    String roleLevel;
    String roleId;
    String roleName;

    /**
     * Any of the three arguments may be null; the constructor stores them without checks.
     */
    public MQTTAction(String action, String extra, Long time){
        this.action = action;
        this.extra = extra;
        this.time = time;
    }

    public String getAction(){
        return this.action;
    }

    public String getAreaId(){
        return this.areaId;
    }

    public String getExtra(){
        return this.extra;
    }

    public String getRoleId(){
        return this.roleId;
    }

    public String getRoleLevel(){
        return this.roleLevel;
    }

    public String getRoleName(){
        return this.roleName;
    }

    public Long getTime(){
        return this.time;
    }

    public String getUserId(){
        return this.userId;
    }

    public void setAction(String action){
        this.action = action;
    }

    public void setAreaId(String areaId){
        this.areaId = areaId;
    }

    public void setExtra(String extra){
        this.extra = extra;
    }

    public void setRoleId(String roleId){
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel){
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName){
        this.roleName = roleName;
    }

    public void setTime(Long time){
        this.time = time;
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

}
