package com.common.admobadlib;

/**
 * Stand-in for the ad library's banner controller: loads no ad and shows nothing.
 */
public class BannerAdController extends AdController {
}
