/*
 * Declares an empty class that has no members or behavior.
 */
package com.ralrino.p2pcms.activity;

public class SystemSettingActivity {

}
