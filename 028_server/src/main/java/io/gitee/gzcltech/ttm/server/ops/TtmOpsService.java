/*
 * Carries out operator actions on one global transaction: query, pause, resume, immediate retry,
 * immediate processing and forcing a branch to success. Each action first loads the global row
 * through requireGlobal, so an unknown gid throws NoSuchElementException instead of returning a
 * failure result. Guards run before any write, and terminal statuses are refused by every action.
 * When a status or branch write returns false, the action returns a failure result. Successful
 * actions return a freshly reloaded view, except processNow, which builds its view from the
 * processor outcome.
 */
package io.gitee.gzcltech.ttm.server.ops;

import io.gitee.gzcltech.ttm.core.model.TransStatus;
import io.gitee.gzcltech.ttm.server.StoreMapper;
import io.gitee.gzcltech.ttm.server.lease.RecoveryLeaseHelper;
import io.gitee.gzcltech.ttm.server.processor.ProcessOutcome;
import io.gitee.gzcltech.ttm.server.processor.ProcessorRegistry;
import io.gitee.gzcltech.ttm.storage.Store;
import io.gitee.gzcltech.ttm.storage.model.TransBranchStore;
import io.gitee.gzcltech.ttm.storage.model.TransGlobalStore;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 事务运维操作：暂停、恢复、立即重试、立即处理、强制标记分支成功。
 */
public class TtmOpsService {

    private static final Logger log = LoggerFactory.getLogger(TtmOpsService.class);

    /**
     * Only these statuses may be paused; any other status that is neither terminal nor paused gets
     * a "not pauseable" failure.
     */
    private static final Set<TransStatus> PAUSEABLE = EnumSet.of(TransStatus.PREPARED, TransStatus.SUBMITTED, TransStatus.ABORTING);
    private static final Set<TransStatus> TERMINAL = EnumSet.of(TransStatus.SUCCEED, TransStatus.FAILED);

    private final Store store;
    private final ProcessorRegistry registry;
    /**
     * Lease length passed to RecoveryLeaseHelper.deferOnline before processNow hands the
     * transaction to a processor.
     */
    private final long activeLeaseMs;
    private final StoreMapper storeMapper;

    public TtmOpsService(Store store, ProcessorRegistry registry, long activeLeaseMs) {
        this(store, registry, activeLeaseMs, StoreMapper.DEFAULT);
    }

    public TtmOpsService(Store store, ProcessorRegistry registry, long activeLeaseMs, StoreMapper storeMapper) {
        this.store = store;
        this.registry = registry;
        this.activeLeaseMs = activeLeaseMs;
        // A null mapper falls back to StoreMapper.DEFAULT, the same mapper the three-argument
        // constructor uses.
        this.storeMapper = Objects.requireNonNullElse(storeMapper, StoreMapper.DEFAULT);
    }

    public Optional<OpsTransactionView> get(String gid) {
        return store.loadTransWithBranches(gid).map(tw -> toView(tw.global(), tw.branches()));
    }

    public OpsBatchQueryResult getBatch(List<String> gids) {
        if (gids == null || gids.isEmpty()) {
            return new OpsBatchQueryResult(List.of(), List.of());
        }
        // Null and blank ids are dropped, and the rest are trimmed and de-duplicated in first-seen
        // order. For example, [" a", "a", "", "b"] looks up "a" and then "b", once each.
        LinkedHashSet<String> unique = new LinkedHashSet<>();
        for (String gid : gids) {
            if (gid == null || gid.isBlank()) {
                continue;
            }
            unique.add(gid.trim());
        }
        List<OpsTransactionView> found = new ArrayList<>();
        List<String> notFound = new ArrayList<>();
        // Each id is loaded on its own, so the batch makes one loadTransWithBranches call per
        // unique id.
        for (String gid : unique) {
            Optional<OpsTransactionView> view = get(gid);
            if (view.isPresent()) {
                found.add(view.orElseThrow());
            } else {
                notFound.add(gid);
            }
        }
        return new OpsBatchQueryResult(found, notFound);
    }

    public OpsActionResult pause(String gid) {
        TransGlobalStore global = requireGlobal(gid);
        TransStatus status = TransStatus.parseRequired(global.status());
        // Checks run in the order terminal, already paused, then pauseable, so a terminal
        // transaction always gets the terminal message.
        if (TERMINAL.contains(status)) {
            return OpsActionResult.failure("transaction already terminal: " + status.value());
        }
        if (status == TransStatus.PAUSED) {
            return OpsActionResult.failure("transaction already paused");
        }
        if (!PAUSEABLE.contains(status)) {
            return OpsActionResult.failure("status not pauseable: " + status.value());
        }
        // The current status is saved as pausedFrom so that resume can restore it.
        String customData = OpsCustomData.markPaused(global.customData(), status.value());
        // The observed status is passed along with the target status; on a false return nothing
        // further is written and a failure is returned.
        if (!store.changeGlobalStatusAndCustomData(gid, TransStatus.PAUSED.value(), status.value(), customData)) {
            return OpsActionResult.failure("pause failed, status may have changed");
        }
        log.info("ttm ops pause gid={} from={}", gid, status.value());
        return OpsActionResult.success("paused", reloadView(gid));
    }

    public OpsActionResult resume(String gid, boolean process) {
        TransGlobalStore global = requireGlobal(gid);
        if (TransStatus.parseRequired(global.status()) != TransStatus.PAUSED) {
            return OpsActionResult.failure("transaction is not paused");
        }
        // Without a usable pausedFrom marker, the transaction resumes as SUBMITTED.
        String resumeStatus = OpsCustomData.pausedFrom(global.customData()).orElse(TransStatus.SUBMITTED.value());
        String customData = OpsCustomData.clearOps(global.customData());
        if (!store.changeGlobalStatusAndCustomData(gid, resumeStatus, TransStatus.PAUSED.value(), customData)) {
            return OpsActionResult.failure("resume failed, status may have changed");
        }
        // Runs only after the status write succeeds, passing the current time as the cron time.
        store.touchCronTime(gid, System.currentTimeMillis(), "");
        log.info("ttm ops resume gid={} to={} process={}", gid, resumeStatus, process);
        // With process set, the result comes from processNow, which reloads the transaction and
        // applies its own guards.
        if (process) {
            return processNow(gid);
        }
        return OpsActionResult.success("resumed", reloadView(gid));
    }

    public OpsActionResult retryNow(String gid) {
        TransGlobalStore global = requireGlobal(gid);
        TransStatus status = TransStatus.parseRequired(global.status());
        if (TERMINAL.contains(status)) {
            return OpsActionResult.failure("transaction already terminal: " + status.value());
        }
        if (status == TransStatus.PAUSED) {
            return OpsActionResult.failure("transaction is paused, call resume first");
        }
        // Only passes the current time as the cron time; no processing happens here, and the
        // result reports the transaction as scheduled for recovery.
        store.touchCronTime(gid, System.currentTimeMillis(), "");
        log.info("ttm ops retryNow gid={} status={}", gid, status.value());
        return OpsActionResult.success("scheduled for recovery", reloadView(gid));
    }

    public OpsActionResult processNow(String gid) {
        TransGlobalStore global = requireGlobal(gid);
        TransStatus status = TransStatus.parseRequired(global.status());
        if (TERMINAL.contains(status)) {
            return OpsActionResult.failure("transaction already terminal: " + status.value());
        }
        if (status == TransStatus.PAUSED) {
            return OpsActionResult.failure("transaction is paused, call resume first");
        }
        // Defers the online lease by activeLeaseMs using the parsed stored options. It then
        // processes the transaction with branches read fresh from the store, tagged "online".
        TransGlobalStore deferred = RecoveryLeaseHelper.deferOnline(store, global, activeLeaseMs, storeMapper.parseOptionsJson(global.options()));
        ProcessOutcome outcome = registry.processReturning(gid, deferred, store.findBranches(gid), "online");
        log.info("ttm ops processNow gid={} status={}", gid, outcome.global().status());
        // The view comes from the processor outcome rather than a reload, so it shows the state
        // the processor returned.
        return OpsActionResult.success("processed", toView(outcome.global(), outcome.branches()));
    }

    public OpsActionResult forceBranchSuccess(String gid, String branchId, String op) {
        TransGlobalStore global = requireGlobal(gid);
        TransStatus status = TransStatus.parseRequired(global.status());
        if (TERMINAL.contains(status)) {
            return OpsActionResult.failure("transaction already terminal: " + status.value());
        }
        if (status == TransStatus.PAUSED) {
            return OpsActionResult.failure("transaction is paused, call resume first");
        }
        // Picks the first branch whose branchId and op both match. A null branchId or op throws
        // NullPointerException as soon as a branch is tested.
        var branch = store.findBranches(gid).stream()
                .filter(b -> branchId.equals(b.branchId()) && op.equals(b.op()))
                .findFirst();
        if (branch.isEmpty()) {
            return OpsActionResult.failure("branch not found: " + branchId + "/" + op);
        }
        var current = branch.orElseThrow();
        // A branch that has already succeeded is reported as a success without any write.
        if (TransStatus.SUCCEED.value().equals(current.status())) {
            return OpsActionResult.success("branch already succeed", reloadView(gid));
        }
        // Copies every field of the branch and changes only its status to SUCCEED.
        var updated = new io.gitee.gzcltech.ttm.storage.model.TransBranchStore(
                current.gid(),
                current.branchId(),
                current.op(),
                current.branchKey(),
                current.payload(),
                TransStatus.SUCCEED.value()
        );
        // The global status read at the start is passed to the store; a false return is reported
        // as the global status having changed.
        if (!store.lockGlobalSaveBranchesIfOwner(gid, global.status(), List.of(updated), 0, null)) {
            return OpsActionResult.failure("force branch success failed, global status may have changed");
        }
        log.warn("ttm ops forceBranchSuccess gid={} branchId={} op={}", gid, branchId, op);
        return OpsActionResult.success("branch marked succeed", reloadView(gid));
    }

    private TransGlobalStore requireGlobal(String gid) {
        // Throws NoSuchElementException for an unknown gid, and the public actions let it
        // propagate.
        return store.findTransGlobal(gid).orElseThrow(() -> new NoSuchElementException("transaction not found: " + gid));
    }

    private OpsTransactionView reloadView(String gid) {
        // Reads again after a write so the returned view shows the stored state; a transaction
        // removed in the meantime makes this throw.
        TransGlobalStore global = requireGlobal(gid);
        return toView(global, store.findBranches(gid));
    }

    private static OpsTransactionView toView(TransGlobalStore global, List<TransBranchStore> branches) {
        // Branch payloads are passed into the view unchanged.
        List<OpsBranchView> branchViews = branches.stream()
                .map(b -> new OpsBranchView(b.branchId(), b.op(), b.branchKey(), b.status(), b.payload()))
                .toList();
        return new OpsTransactionView(
                global.gid(),
                global.transType(),
                global.status(),
                global.options(),
                global.customData(),
                global.nextCronTime(),
                global.owner(),
                branchViews
        );
    }
}
