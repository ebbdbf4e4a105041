package com.dorrobex.janalyticslib;

public final class R {
    private R() {
    }
}
