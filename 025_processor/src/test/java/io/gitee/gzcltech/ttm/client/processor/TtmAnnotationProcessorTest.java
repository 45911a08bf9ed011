/*
 * Runs the handlers that the annotation processor generated for InventoryService. It registers the
 * service in a Spring context and lets TtmHandlerRegistrar fill a TtmBranchRegistry. It then
 * invokes the try, confirm and cancel handlers, the saga action and compensation, and the msg
 * action and query-prepared handlers with JSON payloads. It checks the returned BranchResults and
 * the ordered list of calls the service recorded.
 */
package io.gitee.gzcltech.ttm.client.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.gitee.gzcltech.ttm.client.TransContext;
import io.gitee.gzcltech.ttm.client.processor.sample.InventoryCatalog;
import io.gitee.gzcltech.ttm.client.processor.sample.InventoryService;
import io.gitee.gzcltech.ttm.client.registry.TtmBranchRegistry;
import io.gitee.gzcltech.ttm.client.registry.TtmHandlerRegistrar;
import io.gitee.gzcltech.ttm.core.model.BranchOp;
import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.core.model.TransType;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

/**
 * InventoryService (test sources) is compiled with the processor; this test runs what it generated.
 * GeneratedTtmBranchRegistry is written in the last round, so it is loaded the way the client loads it.
 */
class TtmAnnotationProcessorTest {

    @Test
    void generatedHandlersCatalogAndRegistryWork() {
        InventoryService service = new InventoryService();
        TtmBranchRegistry registry = new TtmBranchRegistry();
        // The context closes once registration is done, and the handlers stay callable through the
        // registry afterwards.
        try (GenericApplicationContext context = new GenericApplicationContext()) {
            context.registerBean(InventoryService.class, () -> service);
            context.refresh();
            TtmHandlerRegistrar registrar = new TtmHandlerRegistrar(registry);
            registrar.setApplicationContext(context);
            // Registration happens in afterSingletonsInstantiated, so it must come after refresh
            // and after the context has been set.
            registrar.afterSingletonsInstantiated();
        }

        TransContext ctx = new TransContext("g1", TransType.TCC, "DEDUCT", BranchOp.TRY);
        String req = "{\"sku\":\"apple\",\"qty\":3}";
        // The try handler wraps a void method and reports SUCCESS; the confirm handler passes back
        // the ONGOING that confirmDeduct returns.
        assertEquals(BranchResult.SUCCESS, registry.getRequired(InventoryCatalog.DEDUCT.tryHandler()).handle(ctx, req));
        assertEquals(BranchResult.ONGOING,
                registry.getRequired(InventoryCatalog.DEDUCT.confirmHandler()).handle(ctx, req));
        // Cancel is looked up by the name prefix plus method name and receives the undecoded JSON
        // string, as the expected "cancel " + req entry shows.
        registry.getRequired("inventory.cancelDeduct").handle(ctx, req);

        // SHIP keeps the branchId given in @DefineSaga.
        assertEquals("ship-1", InventoryCatalog.SHIP.branchId());
        // The payload is a JSON array decoded into List<DeductReq>; the compensation gets two
        // elements, which gives "revert 2".
        registry.getRequired(InventoryCatalog.SHIP.actionHandler()).handle(ctx, "[" + req + "]");
        registry.getRequired(InventoryCatalog.SHIP.compensateHandler()).handle(ctx, "[" + req + "," + req + "]");

        // A JSON object whose values are arrays decodes into Map<String, DeductReq[]>; u1's first
        // qty of 3 gives "notify 3".
        registry.getRequired(InventoryCatalog.NOTIFY.actionHandler()).handle(ctx, "{\"u1\":[" + req + "]}");
        // queryNotifyUser takes only the context, so the empty payload is never decoded, and its
        // FAILURE comes back unchanged.
        assertEquals(BranchResult.FAILURE,
                registry.getRequired(InventoryCatalog.NOTIFY.queryPreparedHandler()).handle(ctx, ""));

        // The query call records nothing, so six entries remain, in the order the handlers were
        // invoked.
        assertEquals(List.of("try g1 apple 3", "confirm apple", "cancel " + req, "ship apple", "revert 2", "notify 3"),
                service.calls);
    }
}
