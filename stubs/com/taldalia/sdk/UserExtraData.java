// Stand-in for the fusion framework host's role/extra data object; the plug-in ignores its contents.
package com.taldalia.sdk;

public class UserExtraData {
}
