/*
 * Declares nothing; all behavior comes from BaseActivity and FragmentActivity.
 */
package com.valdelix.activities;

public class RecoveryPasswordActivity extends BaseActivity {
}
