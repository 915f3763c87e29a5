/*
 * Receives a phone-number lookup result. When the number is non-empty, it calls QoSHelper.applyQoS
 * with the held request and that number. An empty number or a network error ends the attempt by
 * clearing the stored QoS id, with no status report.
 */
package com.netease.uuromsdk.utils;

import android.content.Context;

import com.android.volley.VolleyError;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.ApplyQoS;

final class PhoneNumberCallback implements ResultListener<String> {
    final Context context;
    final ApplyQoS request;

    PhoneNumberCallback(Context context, ApplyQoS request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public void onResponse(String phoneNumber) {
        if (!ValidationUtils.allStringsNotEmpty(phoneNumber)) {
            new Exception("get phone number response invalid: " + phoneNumber).printStackTrace();
            QoSHelper.clearQosId(context);
            return;
        }
        QoSHelper.applyQoS(context, request, phoneNumber);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        QoSHelper.clearQosId(context);
    }
}
