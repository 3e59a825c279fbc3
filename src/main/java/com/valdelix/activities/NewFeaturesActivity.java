/*
 * Declares nothing; all behavior comes from BaseActivity and FragmentActivity.
 */
package com.valdelix.activities;

public class NewFeaturesActivity extends BaseActivity {
}
