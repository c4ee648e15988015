/*
 * Each of the eight POST calls answers a Result wrapping its data, and the three payment calls
 * share one command type; ResultUtils.extractData turns a failed Result into a BaseException with
 * its code and message.
 */
package com.brivitra.paytransaction.pay.mvc.service;

import com.brivitra.microservice.common.Result;
import com.brivitra.paytransaction.pay.mvc.service.command.CloseTransactionCommand;
import com.brivitra.paytransaction.pay.mvc.service.command.PayTransactionCommand;
import com.brivitra.paytransaction.pay.mvc.service.command.RefreshTransactionCommand;
import com.brivitra.paytransaction.pay.mvc.service.command.RefundRefreshTransactionCommand;
import com.brivitra.paytransaction.pay.mvc.service.command.RefundTransactionCommand;
import com.brivitra.paytransaction.pay.mvc.service.command.ReverseTransactionCommand;
import com.brivitra.paytransaction.pay.mvc.service.dto.MicropayTransaction;
import com.brivitra.paytransaction.pay.mvc.service.dto.PreTransaction;
import com.brivitra.paytransaction.pay.mvc.service.dto.RefreshTransactionDTO;
import com.brivitra.paytransaction.pay.mvc.service.dto.RefundRefreshTransactionDTO;
import com.brivitra.paytransaction.pay.mvc.service.dto.RefundTransactionDTO;
import com.brivitra.paytransaction.pay.mvc.service.dto.UnifiedOrderTransaction;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Stand-in for the pay-transaction service's HTTP contract (the payment channel). Paths are on the
 * methods only, so a Feign client extending it is not taken for a controller.
 */
public interface PayTransactionService {

    @RequestMapping(value = "/transaction/micropay", method = RequestMethod.POST)
    Result<MicropayTransaction> micropay(PayTransactionCommand command);

    @RequestMapping(value = "/transaction/unified-pay", method = RequestMethod.POST)
    Result<UnifiedOrderTransaction> unifiedPay(PayTransactionCommand command);

    @RequestMapping(value = "/transaction/pre-transaction", method = RequestMethod.POST)
    Result<PreTransaction> preTransaction(PayTransactionCommand command);

    @RequestMapping(value = "/transaction/refresh", method = RequestMethod.POST)
    Result<RefreshTransactionDTO> refresh(RefreshTransactionCommand command);

    @RequestMapping(value = "/transaction/refund", method = RequestMethod.POST)
    Result<RefundTransactionDTO> refund(RefundTransactionCommand command);

    @RequestMapping(value = "/transaction/refund-refresh", method = RequestMethod.POST)
    Result<RefundRefreshTransactionDTO> refundRefresh(RefundRefreshTransactionCommand command);

    /**
     * Answers the transaction's new state.
     */
    @RequestMapping(value = "/transaction/reverse", method = RequestMethod.POST)
    Result<String> reverse(ReverseTransactionCommand command);

    @RequestMapping(value = "/transaction/close", method = RequestMethod.POST)
    Result<String> close(CloseTransactionCommand command);
}
