package vn.welvinor.sdk.utils;

import org.apache.a.f.b.h;

public class CustomHttpClient extends h {
}
