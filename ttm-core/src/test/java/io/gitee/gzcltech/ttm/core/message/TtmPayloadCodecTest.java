/*
 * Tests that TtmPayloadCodec's encode followed by decode returns an equal value for each payload
 * type. It also checks that the TtmClientPayload helpers rebuild typed saga steps, TCC
 * registrations and message fields from a decoded map. Finally it shows that values which are not
 * maps, such as a TransGlobal or a plain gid string, report no kind, while gid still reads the
 * string.
 */
package io.gitee.gzcltech.ttm.core.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.core.model.CoordinatorResult;
import io.gitee.gzcltech.ttm.core.model.SagaStep;
import io.gitee.gzcltech.ttm.core.model.TccBranchRegistration;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;
import io.gitee.gzcltech.ttm.core.model.TransOptions;
import io.gitee.gzcltech.ttm.core.model.TransStatus;
import io.gitee.gzcltech.ttm.core.model.TransType;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TtmPayloadCodecTest {

    /**
     * The fixture has non-default options, a header map, and null steps, payloads and headers.
     * This makes the round trip cover both nested records and nulls.
     */
    private static final TransGlobal GLOBAL = new TransGlobal("g1", TransType.SAGA, TransStatus.PREPARED,
            new TransOptions(false, 1_700_000_000_123L, true, 0L, 2_000L, Map.of("x-tenant", "t1"), null),
            "http", "", "{\"concurrent\":true}", null, null, null, 0L, "");

    /**
     * Encodes and decodes with the same type, as the two ends of a transport would.
     */
    private static Object roundTrip(TtmPayloadType type, Object value) {
        return TtmPayloadCodec.decode(type, TtmPayloadCodec.encode(type, value));
    }

    @Test
    void eachPayloadTypeRoundTrips() {
        assertEquals(GLOBAL, roundTrip(TtmPayloadType.TRANS_GLOBAL, GLOBAL));
        assertEquals(new CoordinatorResult("g1", "succeed"),
                roundTrip(TtmPayloadType.COORDINATOR_RESULT, new CoordinatorResult("g1", "succeed")));
        assertEquals(BranchResult.FAILURE, roundTrip(TtmPayloadType.BRANCH_RESULT, BranchResult.FAILURE));
        // branch payloads are JSON text passed through unchanged
        assertEquals("{\"sku\":\"a\"}", roundTrip(TtmPayloadType.STRING, "{\"sku\":\"a\"}"));
        // The value is 1L, so the codec must bring numbers back as Long for the Map equality to
        // hold.
        assertEquals(Map.of("a", 1L), roundTrip(TtmPayloadType.CLIENT_MAP, Map.of("a", 1L)));
    }

    @Test
    void clientMapsRebuildTypedValuesAfterTheWire() {
        // One step has an explicit branchId and the other has null, so both forms must survive the
        // map encoding.
        List<SagaStep> steps = List.of(SagaStep.of("b1", "svc.ship", "svc.revertShip"), SagaStep.of("svc.pay", "svc.refund"));
        var saga = (Map<?, ?>) roundTrip(TtmPayloadType.CLIENT_MAP,
                TtmClientPayload.submitSaga(GLOBAL, steps, List.of("{}", "{\"n\":1}")));
        // kind tells which client request a decoded map carries, and it is compared against the
        // constants the builders set.
        assertEquals(TtmClientPayload.SUBMIT_SAGA, TtmClientPayload.kind(saga));
        assertEquals(GLOBAL, TtmClientPayload.global(saga));
        assertEquals(steps, TtmClientPayload.sagaSteps(saga));
        assertEquals(List.of("{}", "{\"n\":1}"), TtmClientPayload.payloads(saga));

        List<TccBranchRegistration> regs = List.of(new TccBranchRegistration("01", "svc.confirm", "svc.cancel", "{}"));
        var register = (Map<?, ?>) roundTrip(TtmPayloadType.CLIENT_MAP, TtmClientPayload.registerTccBranches("g1", regs));
        assertEquals(TtmClientPayload.REGISTER_TCC_BRANCHES, TtmClientPayload.kind(register));
        assertEquals("g1", TtmClientPayload.gid(register));
        assertEquals(regs, TtmClientPayload.tccBranches(register));

        var msg = (Map<?, ?>) roundTrip(TtmPayloadType.CLIENT_MAP,
                TtmClientPayload.prepareMsg(GLOBAL, "01", "svc.notify", "{\"id\":7}"));
        assertEquals(TtmClientPayload.PREPARE_MSG, TtmClientPayload.kind(msg));
        assertEquals("g1", TtmClientPayload.gid(msg));
        assertEquals("svc.notify", TtmClientPayload.actionKey(msg));
        assertEquals("{\"id\":7}", TtmClientPayload.payloadJson(msg));

        // a plain TransGlobal and a gid string on the same channels are told apart from the maps
        assertNull(TtmClientPayload.kind(GLOBAL));
        assertNull(TtmClientPayload.kind("g1"));
        // gid accepts a bare string as well as a map.
        assertEquals("g1", TtmClientPayload.gid("g1"));
    }
}
