/*
 * Declares a single method that returns a request key string, with the same signature as
 * OurRequest.requestKey.
 */
package com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager;

/**
 * 允许在此方式中重新定义Key的方式
 */
public interface OurRequestKeyFunction
{
    String requestKey();
}
