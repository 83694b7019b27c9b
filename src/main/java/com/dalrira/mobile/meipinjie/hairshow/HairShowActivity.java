package com.dalrira.mobile.meipinjie.hairshow;

import com.dalrira.mobile.meipinjie.ui.activity.BaseAbstractActivity;

/**
 * Placeholder until this screen is written (see its own issue).
 */
public class HairShowActivity extends BaseAbstractActivity {
}
