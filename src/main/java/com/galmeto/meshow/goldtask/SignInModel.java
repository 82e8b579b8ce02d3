/*
 * Model for the sign-in page; maxDays starts at 20.
 */
package com.galmeto.meshow.goldtask;

public class SignInModel extends TaskModelBase {
	int maxDays = 20;
}
