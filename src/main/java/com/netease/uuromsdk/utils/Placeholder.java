/*
 * Declares an empty package-private class with no members.
 */
package com.netease.uuromsdk.utils;

class Placeholder {}
