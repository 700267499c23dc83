package com.common.admobadlib;

/**
 * Stand-in for the ad library's native ad controller: loads no ad and shows nothing.
 */
public class NativeAdController extends AdController {
}
