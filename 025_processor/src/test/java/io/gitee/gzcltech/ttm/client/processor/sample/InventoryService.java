/*
 * Sample service for the processor: @TransCatalog names the generated catalog InventoryCatalog and
 * sets the inventory prefix for handler names. Each method appends one line to calls, so a test
 * can see which handler ran and with what decoded arguments. Methods without an annotation are
 * reached through the catalog entries of their annotated partners.
 */
package io.gitee.gzcltech.ttm.client.processor.sample;

import io.gitee.gzcltech.ttm.client.TransContext;
import io.gitee.gzcltech.ttm.client.annotation.DefineMsg;
import io.gitee.gzcltech.ttm.client.annotation.DefineSaga;
import io.gitee.gzcltech.ttm.client.annotation.DefineTcc;
import io.gitee.gzcltech.ttm.client.annotation.TransCatalog;
import io.gitee.gzcltech.ttm.core.model.BranchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Compiled with the processor: its generated handlers, catalog and registry must compile. */
@TransCatalog(value = "InventoryCatalog", prefix = "inventory")
public class InventoryService {

    public record DeductReq(String sku, int qty) {
    }

    /**
     * Public so the test can compare the list after the handlers run.
     */
    public final List<String> calls = new ArrayList<>();

    @DefineTcc(name = "DEDUCT")
    public void deduct(TransContext ctx, DeductReq req) {
        calls.add("try " + ctx.gid() + " " + req.sku() + " " + req.qty());
    }

    /**
     * Reached through DEDUCT.confirmHandler(); its ONGOING result is passed back by the generated
     * handler.
     */
    public BranchResult confirmDeduct(DeductReq req) {
        calls.add("confirm " + req.sku());
        return BranchResult.ONGOING;
    }

    /**
     * A String parameter receives the raw payload JSON without decoding.
     */
    public void cancelDeduct(String payloadJson) {
        calls.add("cancel " + payloadJson);
    }

    /**
     * The branchId ship-1 is exposed as InventoryCatalog.SHIP.branchId().
     */
    @DefineSaga(name = "SHIP", branchId = "ship-1")
    public void ship(List<DeductReq> reqs) {
        calls.add("ship " + reqs.get(0).sku());
    }

    /**
     * Reached through SHIP.compensateHandler(); it records only the list size.
     */
    public void revertShip(List<DeductReq> reqs) {
        calls.add("revert " + reqs.size());
    }

    @DefineMsg(name = "NOTIFY")
    public void notifyUser(Map<String, DeductReq[]> byUser) {
        calls.add("notify " + byUser.get("u1")[0].qty());
    }

    /**
     * Reached through NOTIFY.queryPreparedHandler(); it always answers FAILURE.
     */
    public BranchResult queryNotifyUser(TransContext ctx) {
        return BranchResult.FAILURE;
    }
}
