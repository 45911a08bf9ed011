/*
 * Dispatches a stored global transaction to the TransProcessor registered for its type, but only
 * while the given owner still holds the recovery lease. processReturning checks ownership against
 * the caller's snapshot and then the store. It then handles a deadline that has passed by aborting
 * or failing the transaction, renews the lease, and runs the processor with a
 * ProcessorExecutionLease bound to the current thread. The result comes from that bound lease if
 * one is present, else from a fresh store load, else from the inputs. Each path is reported to the
 * observation as fenced, ok, error, timeout or timeout_compensate.
 */
package io.gitee.gzcltech.ttm.server.processor;

import io.gitee.gzcltech.ttm.core.model.TransGlobal;
import io.gitee.gzcltech.ttm.core.model.TransOptions;
import io.gitee.gzcltech.ttm.core.model.TransStatus;
import io.gitee.gzcltech.ttm.core.model.TransType;
import io.gitee.gzcltech.ttm.core.processor.TransProcessor;
import io.gitee.gzcltech.ttm.server.StoreMapper;
import io.gitee.gzcltech.ttm.server.lease.ProcessorExecutionLease;
import io.gitee.gzcltech.ttm.server.lease.ProcessorLeaseLostException;
import io.gitee.gzcltech.ttm.server.lease.RecoveryLeaseHelper;
import io.gitee.gzcltech.ttm.server.observability.TtmObservation;
import io.gitee.gzcltech.ttm.storage.Store;
import io.gitee.gzcltech.ttm.storage.model.TransBranchStore;
import io.gitee.gzcltech.ttm.storage.model.TransGlobalStore;
import io.gitee.gzcltech.ttm.storage.model.TransWithBranches;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 引擎内置处理器注册表：按事务类型分发到 {@link TransProcessor}，
 * 在 recovery 租约下执行事务处理及超时的失败/补偿。
 */
public class ProcessorRegistry {
    private static final Logger log = LoggerFactory.getLogger(ProcessorRegistry.class);
    private final long recoveryLeaseMs;

    /**
     * One processor per type: a later list entry with the same type replaces an earlier one.
     */
    private final Map<TransType, TransProcessor> processors = new EnumMap<>(TransType.class);
    private final Store store;
    private final TtmObservation observation;
    private final StoreMapper storeMapper;

    /** 使用默认租约时长 30 秒和无操作观测构造。 */
    public ProcessorRegistry(Store store, List<TransProcessor> processorList) {
        this(store, processorList, 30_000L, TtmObservation.noop());
    }

    public ProcessorRegistry(Store store, List<TransProcessor> processorList, long recoveryLeaseMs) {
        this(store, processorList, recoveryLeaseMs, TtmObservation.noop());
    }

    /** 创建处理器注册表，使用传入的租约时长和观测回调，并注册所有提供的处理器。 */
    public ProcessorRegistry(Store store, List<TransProcessor> processorList, long recoveryLeaseMs,
                             TtmObservation observation) {
        this(store, processorList, recoveryLeaseMs, observation, StoreMapper.DEFAULT);
    }

    /**
     * 完整构造方法：注入 {@link StoreMapper} 用于解析选项以及
     * 存储模型与全局/分支模型之间的转换。
     */
    public ProcessorRegistry(Store store, List<TransProcessor> processorList, long recoveryLeaseMs,
                             TtmObservation observation, StoreMapper storeMapper) {
        this.store = store;
        this.recoveryLeaseMs = recoveryLeaseMs;
        // A null observation or mapper falls back to the no-op or default one, so no later call
        // needs a null check.
        this.observation = Objects.requireNonNullElse(observation, TtmObservation.noop());
        this.storeMapper = Objects.requireNonNullElse(storeMapper, StoreMapper.DEFAULT);
        // processorList must not be null; an empty list is accepted, but then runProcessor throws
        // IllegalStateException for every type.
        for (var p : processorList) {
            processors.put(p.transTypeEnum(), p);
        }
    }

    public long recoveryLeaseMs() {
        return recoveryLeaseMs;
    }

    /** 通过 GID 从存储加载事务后处理（使用全局中记录的 owner）。 */
    public void process(String gid) {
        // orElseThrow raises NoSuchElementException for an unknown gid; the ProcessOutcome is
        // discarded here.
        TransWithBranches loaded = store.loadTransWithBranches(gid).orElseThrow();
        processReturning(gid, loaded.global(), loaded.branches(), loaded.global().owner());
    }

    /** 通过 GID 从存储加载事务后处理（使用显式指定的 owner）。 */
    public void process(String gid, String expectedOwner) {
        TransWithBranches loaded = store.loadTransWithBranches(gid).orElseThrow();
        processReturning(gid, loaded.global(), loaded.branches(), expectedOwner);
    }

    /** 使用已加载的全局和分支状态处理（使用显式租约持有者）。 */
    public void process(String gid, TransGlobalStore globalStore, List<TransBranchStore> branchStores, String expectedOwner) {
        processReturning(gid, globalStore, branchStores, expectedOwner);
    }

    /** 处理事务：校验 owner、检查超时、续期租约、委托给相应 TransProcessor。 */
    public ProcessOutcome processReturning(String gid, TransGlobalStore globalStore, List<TransBranchStore> branchStores, String expectedOwner) {
        var current = globalStore;
        // The caller's snapshot may be stale, so the row is re-read before fencing; if the store
        // has no row, the snapshot is kept.
        if (!RecoveryLeaseHelper.holdsLease(current, expectedOwner)) {
            current = store.findTransGlobal(gid).orElse(current);
            if (!RecoveryLeaseHelper.holdsLease(current, expectedOwner)) {
                log.warn("ttm processor skip owner mismatch gid={} expected={} actual={}",
                        gid, expectedOwner, current.owner());
                observation.recordProcessor(current.transType(), "fenced");
                // When fenced, nothing runs and the caller's branches are returned unchanged with
                // the latest global.
                return new ProcessOutcome(current, branchStores);
            }
        }
        TransOptions options = storeMapper.parseOptionsJson(current.options());
        // Timeout handling comes before renewal; whenever it returns true, whether the timeout was
        // handled or fenced, the normal processor run is skipped.
        if (handleTimeoutIfDue(gid, current, branchStores, options, expectedOwner)) {
            return outcomeFromLeaseOrStore(gid, current, branchStores);
        }
        // An empty result means the lease could not be extended by recoveryLeaseMs for this owner;
        // the store is read again only to log the actual owner.
        var renewed = RecoveryLeaseHelper.renewIfHolds(store, gid, expectedOwner, recoveryLeaseMs, options, current);
        if (renewed.isEmpty()) {
            var after = store.findTransGlobal(gid).orElse(current);
            log.warn("ttm processor skip lease renew failed gid={} expected={} actual={}",
                    gid, expectedOwner, after.owner());
            observation.recordProcessor(after.transType(), "fenced");
            return new ProcessOutcome(after, branchStores);
        }
        current = renewed.get();
        // The renewed row is checked again because its owner field may differ from expectedOwner.
        if (!RecoveryLeaseHelper.holdsLease(current, expectedOwner)) {
            log.warn("ttm processor skip owner mismatch after lease extend gid={} expected={} actual={}",
                    gid, expectedOwner, current.owner());
            observation.recordProcessor(current.transType(), "fenced");
            return new ProcessOutcome(current, branchStores);
        }
        log.info("ttm processor process gid={} type={} status={} branchCount={} owner={}",
                gid, current.transType(), current.status(), branchStores.size(), expectedOwner);
        runProcessor(gid, current, branchStores, expectedOwner, options);
        return outcomeFromLeaseOrStore(gid, current, branchStores);
    }

    /**
     * 从租约上下文提取最终事务状态，无租约持有时退回存储查询。
     */
    private ProcessOutcome outcomeFromLeaseOrStore(String gid, TransGlobalStore fallbackGlobal,
                                                    List<TransBranchStore> fallbackBranches) {
        // Prefers the cached global and branch snapshot of a lease bound to this thread. Otherwise
        // it reloads from the store, and if the row is gone it falls back to the values passed in.
        return ProcessorExecutionLease.current()
                .map(lease -> new ProcessOutcome(lease.cachedGlobal(), lease.branchSnapshot()))
                .orElseGet(() -> store.loadTransWithBranches(gid)
                        .map(loaded -> new ProcessOutcome(loaded.global(), loaded.branches()))
                        .orElseGet(() -> new ProcessOutcome(fallbackGlobal, fallbackBranches)));
    }

    /**
     * 进行最终 owner 校验，然后按事务类型委托给相应的 TransProcessor。
     * <p>
     * 执行期间将 {@link ProcessorExecutionLease} 绑定到当前线程，结束后清除。
     */
    private void runProcessor(String gid, TransGlobalStore globalStore, List<TransBranchStore> branchStores,
                              String expectedOwner, TransOptions options) {
        // 确认传入的全局状态仍由 expectedOwner 持有租约
        if (!RecoveryLeaseHelper.holdsLease(globalStore, expectedOwner)) {
            log.warn("ttm processor skip owner mismatch before run gid={} expected={} actual={}",
                    gid, expectedOwner, globalStore.owner());
            observation.recordProcessor(globalStore.transType(), "fenced");
            return;
        }
        TransGlobal global = storeMapper.toGlobal(globalStore, branchStores);
        // The type comes from the store row, so this lookup can also reach a type that was never
        // registered.
        TransType type = TransType.parseRequired(globalStore.transType());
        TransProcessor processor = processors.get(type);
        // A missing registration is a setup error: it is thrown rather than fenced, so the caller
        // sees the failure.
        if (processor == null) {
            log.error("ttm processor not found gid={} type={}", gid, globalStore.transType());
            throw new IllegalStateException("no processor for type: " + globalStore.transType());
        }
        // 绑定 ProcessorExecutionLease 供处理器进行租约生命周期管理
        var executionLease = new ProcessorExecutionLease(
                gid, expectedOwner, store, recoveryLeaseMs, options, globalStore, branchStores);
        // Binding before try and clearing in finally keeps the lease from staying on the thread
        // after this call, even when processOnce throws.
        ProcessorExecutionLease.bind(executionLease);
        try {
            // The processor receives mapped domain models, while the lease keeps the raw store
            // snapshots it was built with.
            processor.processOnce(global, branchStores.stream().map(storeMapper::toBranch).toList());
            observation.recordProcessor(globalStore.transType(), "ok");
        } catch (ProcessorLeaseLostException ex) {
            // 租约已丢失：处理器检测到 owner 不匹配
            log.warn("ttm processor lease lost during processOnce gid={} expected={}", gid, expectedOwner);
            observation.recordProcessor(globalStore.transType(), "fenced");
        } catch (RuntimeException ex) {
            observation.recordProcessor(globalStore.transType(), "error");
            log.error("ttm processor error gid={} type={} status={}",
                    gid, globalStore.transType(), globalStore.status(), ex);
            // Other failures are recorded as error and then rethrown to the caller.
            throw ex;
        } finally {
            // 清除当前线程绑定的 ProcessorExecutionLease
            ProcessorExecutionLease.clear();
        }
    }

    /**
     * 检查全局事务是否超时，若超时则执行失败/补偿操作。
     */
    private boolean handleTimeoutIfDue(String gid, TransGlobalStore gs, List<TransBranchStore> branchStores,
                                       TransOptions options, String expectedOwner) {
        // A deadline is due only when timeoutToFail is positive and nextCronTime is not in the
        // future; for example, nextCronTime 1000 with now 1500 is due, and 2000 is not.
        if (options.timeoutToFail() <= 0 || gs.nextCronTime() > System.currentTimeMillis()) {
            return false;
        }
        TransStatus st = TransStatus.parseRequired(gs.status());
        // Terminal statuses are left as they are, and normal processing continues.
        if (st == TransStatus.SUCCEED || st == TransStatus.FAILED) {
            return false;
        }
        if (!RecoveryLeaseHelper.holdsLease(gs, expectedOwner)) {
            log.warn("ttm processor skip timeout handling owner mismatch gid={} expected={} actual={}",
                    gid, expectedOwner, gs.owner());
            observation.recordProcessor(gs.transType(), "fenced");
            // true stops processReturning without running the processor.
            return true;
        }
        log.warn("ttm global timeout gid={} type={} deadline={}",
                gs.gid(), gs.transType(), gs.nextCronTime());
        TransType type = TransType.parseRequired(gs.transType());
        // These type and status pairs are compensated: SAGA SUBMITTED, TCC SUBMITTED or PREPARED,
        // MSG PREPARED or SUBMITTED. Every other pair, for example SAGA PREPARED, is marked FAILED
        // directly below.
        boolean shouldAbort =
                (type == TransType.SAGA && st == TransStatus.SUBMITTED)
                || (type == TransType.TCC && (st == TransStatus.SUBMITTED || st == TransStatus.PREPARED))
                || (type == TransType.MSG && (st == TransStatus.PREPARED || st == TransStatus.SUBMITTED));
        if (shouldAbort) {
            // The status changes from st to ABORTING only if the store still holds st for
            // expectedOwner; otherwise this owner is fenced.
            if (!store.changeGlobalStatusIfOwner(gid, TransStatus.ABORTING.value(), st.value(), branchStores, expectedOwner)) {
                observation.recordProcessor(gs.transType(), "fenced");
                return true;
            }
            // The store call returns only a boolean, so the ABORTING row is rebuilt locally to
            // seed the renewal and the processor run.
            TransGlobalStore updated = new TransGlobalStore(gs.gid(), gs.transType(), TransStatus.ABORTING.value(),
                    gs.queryPrepared(), gs.protocol(), gs.options(), gs.customData(), gs.nextCronTime(), expectedOwner);
            List<TransBranchStore> branches = branchStores;
            TransOptions refreshedOptions = options;
            Optional<TransGlobalStore> renewed = RecoveryLeaseHelper.renewIfHolds(
                    store, gid, expectedOwner, recoveryLeaseMs, refreshedOptions, updated);
            if (renewed.isEmpty()) {
                observation.recordProcessor(gs.transType(), "fenced");
                return true;
            }
            // The processor runs on the ABORTING state to carry out compensation and records its
            // own ok, fenced or error. timeout_compensate is recorded as well, except when the run
            // rethrows.
            runProcessor(gid, renewed.get(), branches, expectedOwner, refreshedOptions);
            observation.recordProcessor(gs.transType(), "timeout_compensate");
            return true;
        }
        // The same compare-and-set from st applies, but the target is FAILED with no processor
        // run.
        if (!store.changeGlobalStatusIfOwner(gs.gid(), TransStatus.FAILED.value(), st.value(), branchStores, expectedOwner)) {
            observation.recordProcessor(gs.transType(), "fenced");
            return true;
        }
        observation.recordProcessor(gs.transType(), "timeout");
        return true;
    }

}
