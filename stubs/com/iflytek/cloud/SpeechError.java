// Stand-in for iFlytek's MSC speech SDK (com.iflytek.cloud.SpeechError): the stand-in speaks
// without a cloud, so it reports no error.
package com.iflytek.cloud;

public class SpeechError extends Exception {}
