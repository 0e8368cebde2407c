package com.beldano.sdk.base;

/**
 * The common part of every server answer; beans add their own data field.
 */
public class BaseHttpResult {

    public int code;

    public String msg;
}
