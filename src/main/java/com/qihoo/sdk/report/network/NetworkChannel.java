package com.qihoo.sdk.report.network;

import android.content.Context;

/**
 * One way of sending a packet to the report server; ReportSender tries its channels in turn.
 */
public interface NetworkChannel {

  int getNetworkId();

  SendResult send(Context context, String postBody);
}
