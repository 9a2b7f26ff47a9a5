package vn.welvinor.sdk.utils;

public class NameSpace {
    // Host of the SDK's own API; API.refreshDomain rebuilds the URLs that use it
    public static String DOMAIN = "api.gameportal.example";

    // Manifest meta-data keys
    public static final String META_APP_ID = "app_id";
    public static final String META_FACEBOOK_APP_ID = "com.facebook.sdk.ApplicationId";
}
