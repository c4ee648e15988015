package com.brivitra.paytransaction.pay.mvc.service.event;

import com.brivitra.paytransaction.pay.mvc.service.dto.TransactionCallbackDTO;

/**
 * Stand-in for the pay-transaction service's client library: called once per transaction
 * callback message. Throwing makes the message be redelivered later.
 */
public interface TransactionCallbackEventConsumer {

    void excute(TransactionCallbackDTO transactionCallbackDTO);
}
