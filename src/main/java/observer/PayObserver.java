package observer;

import com.melnodex.child.story.pay.data.PayChannel;

/** Observer registered under MessageKeys.OBSERVER_PAY, told the result of a payment. */
public interface PayObserver {
    void onPayResult(PayChannel channel, boolean success);
}
