/*
 * A single remote operation for telemetry. When it runs, it casts the client to
 * TelemetryServiceClient, calls logTelemetry on the client's service with the stored record, and
 * then completes the task.
 */
package ads.telemetry;

import gmscall.RemoteOperation;

import gmscommon.ServiceClient;
import gmscommon.TelemetryRecord;

import tasks.TaskCompletion;

public final class TelemetryCallback implements RemoteOperation {
  public TelemetryCallback(TelemetryRecord request) {
    this.request = request;
  }

  @Override
  public final void execute(Object api, Object resultSource) {
    TelemetryRecord request = this.request;
    ServiceClient client = (TelemetryServiceClient) api;
    TaskCompletion completion = (TaskCompletion) resultSource;
    int apiVersion = TelemetryClient.apiVersion;
    ((TelemetryService) client.getService()).logTelemetry(request);
    // Sets a null result only after logTelemetry returns; if that call throws, this line is not
    // reached.
    completion.setResult(null);
  }

  public final TelemetryRecord request;
}
