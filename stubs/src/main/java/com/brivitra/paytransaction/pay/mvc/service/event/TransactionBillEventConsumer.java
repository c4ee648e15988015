package com.brivitra.paytransaction.pay.mvc.service.event;

import com.brivitra.paytransaction.pay.mvc.service.dto.TransactionBillDTO;

/**
 * Stand-in for the pay-transaction service's client library: called once per transaction
 * bill message. Throwing makes the message be redelivered later.
 */
public interface TransactionBillEventConsumer {

    void excute(TransactionBillDTO transactionBillDTO);
}
