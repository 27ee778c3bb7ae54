/*
 * Shows transfer outcome messages through a FeedbackSink. Most outcomes show a fixed string
 * resource. The file-ready and file-missing messages load a template and insert the file name into
 * it before showing it as text.
 */
package app.download.notify;

import android.content.Context;

import app.common.StringIds;
import app.config.FeedbackSink;
import app.media.OptionToggler;

public class DownloadActions extends OptionToggler {

    private final FeedbackSink notifier;
    private final Context context;

    public DownloadActions(FeedbackSink feedbackSink, Context ctx) {
        super(feedbackSink);
        this.notifier = feedbackSink;
        this.context = ctx;
    }

    /**
     * String.replace swaps every literal FILE_NAME in the template. For example, "FILE_NAME saved"
     * with "a.txt" becomes "a.txt saved". A null fileName makes replace throw.
     */
    public void notifyFileReady(String fileName) {
        String template = context.getText(StringIds.fileReadyMessage).toString();
        String message = template.replace("FILE_NAME", fileName);
        notifier.showText(message, true);
    }

    public void notifyDeclined() {
        notifier.showResource(StringIds.declinedMessage, false);
    }

    public void notifyDownloadFailed() {
        notifier.showResource(StringIds.downloadFailedMessage, false);
    }

    public void notifyAborted() {
        notifier.showResource(StringIds.abortedMessage, false);
    }

    public void notifyNetworkProblem() {
        notifier.showResource(StringIds.networkProblemMessage, false);
    }

    public void notifyIncorrectAnswer() {
        notifier.showResource(StringIds.incorrectAnswerMessage, false);
    }

    /**
     * Built the same way as notifyFileReady, with the missing-file template.
     */
    public void notifyFileMissing(String fileName) {
        String template = context.getText(StringIds.fileMissingMessage).toString();
        String message = template.replace("FILE_NAME", fileName);
        notifier.showText(message, true);
    }

}
