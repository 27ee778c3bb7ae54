/*
 * A client for the "ClientTelemetry.API" service. A static ApiSpec ties the API name to a client
 * key and a client builder, and every constructor call passes it to ApiClient. sendTelemetry wraps
 * the record in a TelemetryCallback, builds an operation around it and submits it through
 * runWrite, returning the resulting PendingTask.
 */
package ads.telemetry;

import android.content.Context;

import gmsapi.ApiClient;
import gmsapi.ApiSpec;

import gmscommon.TelemetryLogger;
import gmscommon.TelemetryOptions;
import gmscommon.TelemetryRecord;

import gmsfeatures.ServiceFeatures;

import tasks.PendingTask;

public final class TelemetryClient extends ApiClient implements TelemetryLogger {
  private static final ApiSpec.ClientKey clientKey = new ApiSpec.ClientKey();
  private static final ApiSpec.ClientBuilder callbackBuilder = new TelemetryClientBuilder();
  /**
   * Built once from the key and builder above; every TelemetryClient shares this spec.
   */
  private static final ApiSpec api = new ApiSpec("ClientTelemetry.API", callbackBuilder, clientKey);


  public TelemetryClient(Context context, TelemetryOptions settings) {
    super(context, api, settings, ApiClient.Settings.DEFAULT);
  }

  @Override
  public final PendingTask sendTelemetry(TelemetryRecord request) {
    // The builder receives the TELEMETRY feature, a false flag and the callback for this record;
    // the operation it builds is what runWrite submits.
    com.google.android.gms.common.api.internal.c_2.a_2 builder = com.google.android.gms.common.api.internal.c_2.a();
    builder.d(ServiceFeatures.TELEMETRY);
    builder.c(false);
    builder.b(new TelemetryCallback(request));
    return this.runWrite(builder.a());
  }

  public static final int apiVersion = 0;
}
