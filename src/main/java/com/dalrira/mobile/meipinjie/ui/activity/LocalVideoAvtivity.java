package com.dalrira.mobile.meipinjie.ui.activity;

/**
 * Placeholder until this screen is written (see its own issue).
 */
public class LocalVideoAvtivity extends BaseAbstractActivity {
}
