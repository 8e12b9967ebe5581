/*
 * Checks how orders are saved, sorted, deduplicated, trimmed and reported as paid, using
 * SdkBackend to mark orders paid and to count order-status requests. Tests that reach the backend
 * log in first, while the pure storage tests only need a game activity. Status checks are measured
 * as the change in the backend's recorded request count, so earlier tests' requests do not affect
 * the assertions.
 */
package com.dalmeza.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalmeza.sdk.main.GameLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import standin.SdkBackend;
import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    private final List<String> paid = new ArrayList<>();
    /**
     * Records each report as "id:money", so one list comparison checks both the order and its
     * amount.
     */
    private final CheckCallBack callBack = (cporderid, money) -> paid.add(cporderid + ":" + money);

    @Test
    public void paidOrderReportsPaySuccess() throws Exception {
        Activity game = loggedIn();
        // The trailing 0 saves the order as not yet reported, in contrast to the 1 used later.
        OrderSputils.saveOrders(game, "q1", "cp1", "6.00", 0);
        SdkBackend.start().markPaid("cp1");
        OrderSputils.getOrderToEscalation(game, callBack);
        // Reporting runs asynchronously, so the test waits for the callback before comparing.
        Sdk.waitFor(() -> !paid.isEmpty());
        assertEquals(Arrays.asList("cp1:6.00"), paid);
    }

    @Test
    public void unpaidOrReportedOrderReportsNothing() throws Exception {
        Activity game = loggedIn();
        // Takes a baseline so the test counts only the status requests it causes itself.
        int asked = statusRequests();
        OrderSputils.saveOrders(game, "q2", "cp2", "6.00", 0);
        OrderSputils.getOrderToEscalation(game, callBack);
        GameLogin.settle();
        // The unpaid order costs exactly one status request and produces no report.
        assertEquals(asked + 1, statusRequests());

        SdkBackend.start().markPaid("cp2");
        // Re-saving the same order with 1 marks it reported. Even though the backend now says it
        // is paid, no further status request is made.
        OrderSputils.saveOrders(game, "q2", "cp2", "6.00", 1);
        OrderSputils.getOrderToEscalation(game, callBack);
        GameLogin.settle();
        assertEquals(asked + 1, statusRequests());
        assertTrue(paid.isEmpty());
    }

    @Test
    public void savedOrdersLoadNewestFirst() throws Exception {
        Activity game = Sdk.gameActivity();
        // Orders go in out of time order, and loading returns them newest first: times 3, 2 and 1
        // give c, b, a.
        OrderSaveUtils.saveOrderTreeSet(game, orders(order("a", 1), order("c", 3), order("b", 2)));
        assertEquals(Arrays.asList("c", "b", "a"), cpIds(OrderSaveUtils.loadOrderTreeSet(game)));
    }

    @Test
    public void repeatedCpOrderIdIsStoredOnce() throws Exception {
        Activity game = Sdk.gameActivity();
        // Two orders share id a, and the set keeps only one. first() having time 3 shows the newer
        // a survives, still sorted ahead of b at time 2.
        OrderSaveUtils.saveOrderTreeSet(game, orders(order("a", 1), order("b", 2), order("a", 3)));
        TreeSet<OrderUtilsOrder> loaded = OrderSaveUtils.loadOrderTreeSet(game);
        assertEquals(Arrays.asList("a", "b"), cpIds(loaded));
        assertEquals(3, loaded.first().getTime());
    }

    @Test
    public void removelastorderTrimsOnePastFour() throws Exception {
        Sdk.gameActivity();
        // Starts with five orders at times 1 to 5. One call drops only the oldest, a, and a second
        // call on four orders leaves the size unchanged.
        TreeSet<OrderUtilsOrder> set = orders(order("a", 1), order("b", 2), order("c", 3), order("d", 4), order("e", 5));
        OrderSaveUtils.removelastorder(set);
        assertEquals(Arrays.asList("e", "d", "c", "b"), cpIds(set));
        OrderSaveUtils.removelastorder(set);
        assertEquals(4, set.size());
    }

    @Test
    public void newestOrderIsMarkedReportedWhenPaid() throws Exception {
        Activity game = loggedIn();
        // Both orders are paid on the backend, so any order left unreported must simply not have
        // been checked.
        SdkBackend.start().markPaid("old");
        SdkBackend.start().markPaid("new");
        int asked = statusRequests();
        OrderSaveUtils.saveOrderTreeSet(game, orders(order("old", 1), order("new", 2)));
        OrderSaveUtils.getFirstOrderToSetOrderStatus(game);
        // first() is the newest order, new, at time 2.
        Sdk.waitFor(() -> OrderSaveUtils.loadOrderTreeSet(game).first().getIsEscalation() == 1);
        GameLogin.settle();
        // The older order stays unreported after a single status request, so only the newest order
        // is checked.
        assertEquals(0, OrderSaveUtils.loadOrderTreeSet(game).last().getIsEscalation());
        assertEquals(asked + 1, statusRequests());
    }

    @Test
    public void orderSavedByCpOrderIdIsCheckedFirst() throws Exception {
        Activity game = loggedIn();
        OrderSaveUtils.saveOrderTreeSet(game, "cp-1");
        // The pause gives cp-2 a later time than cp-1, which puts cp-2 first in the set.
        Thread.sleep(5);
        OrderSaveUtils.saveOrderTreeSet(game, "cp-2");
        assertEquals(Arrays.asList("cp-2", "cp-1"), cpIds(OrderSaveUtils.loadOrderTreeSet(game)));

        SdkBackend.start().markPaid("cp-2");
        OrderSaveUtils.getFirstOrderToSetOrderStatus(game);
        Sdk.waitFor(() -> OrderSaveUtils.loadOrderTreeSet(game).first().getIsEscalation() == 1);
    }

    private static Activity loggedIn() throws Exception {
        Activity game = Sdk.gameActivity();
        // Logs in before any backend call, because the status checks run for a logged-in player.
        GameLogin.login(game, "payer", "1990-01-01");
        return game;
    }

    private static OrderUtilsOrder order(String cporderid, long time) {
        // Builds an order whose qid is "q" plus the cp id, with a fixed amount of 6.00; only the
        // cp id and time vary between tests.
        return new OrderUtilsOrder(cporderid, "q" + cporderid, "6.00", time);
    }

    private static TreeSet<OrderUtilsOrder> orders(OrderUtilsOrder... orders) {
        return new TreeSet<>(Arrays.asList(orders));
    }

    private static List<String> cpIds(TreeSet<OrderUtilsOrder> orders) {
        List<String> ids = new ArrayList<>();
        // Iterates in the set's own ordering, so the list shows the sorted order that the
        // assertions compare.
        for (OrderUtilsOrder order : orders) {
            ids.add(order.getCpordeid());
        }
        return ids;
    }

    private static int statusRequests() throws Exception {
        // Counts how many times the order-status path appears in the backend's recorded requests.
        return Collections.frequency(SdkBackend.start().requests, "/data/order_status");
    }
}
