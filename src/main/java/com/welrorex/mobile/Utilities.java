/*
 * Holds a constructor that ignores its context and a verifyPswd method with an empty body.
 */
package com.welrorex.mobile;

import android.content.Context;

public class Utilities extends BaseActivity
{
	public Utilities(Context controller1)
	{
	}

	public void verifyPswd()
	{
	}
}
