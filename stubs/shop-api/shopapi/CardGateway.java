// STAND-IN for the shop's backend (not the real one): the card-payment gateway it asks when an
// order is paid by card. The real gateway is an outside billing service; this stand-in declines
// every charge. A test may install its own gateway through ShopApiServer.setCardGateway.
package shopapi;

/** The billing service behind reddotPayment. */
public interface CardGateway {

    /**
     * Charges a card for an order.
     *
     * @return null when the charge is paid, otherwise the decline message shown to the user
     */
    String charge(String orderNo, float amount, String cardNo, String expDate, String cvv2);

    /** The default gateway: it declines every charge. */
    CardGateway DECLINE_ALL = new CardGateway() {
        @Override
        public String charge(String orderNo, float amount, String cardNo, String expDate, String cvv2) {
            return "Card declined by the payment gateway";
        }
    };
}
