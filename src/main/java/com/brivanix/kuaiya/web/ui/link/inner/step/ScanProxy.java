/*
 * Callback through which link-step views ask their host to start a scan.
 */
package com.brivanix.kuaiya.web.ui.link.inner.step;

interface ScanProxy {
    void requestScan();
}
