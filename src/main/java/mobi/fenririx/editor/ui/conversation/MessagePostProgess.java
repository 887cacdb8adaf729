/*
 * Carries an upload progress percentage, which MessageSend posts on the UI thread.
 */
package mobi.fenririx.editor.ui.conversation;

import mobi.fenririx.common.message.Message;

public class MessagePostProgess extends Message {

    public final double progress;

    public MessagePostProgess(double progress) {
        this.progress = progress;
    }
}
