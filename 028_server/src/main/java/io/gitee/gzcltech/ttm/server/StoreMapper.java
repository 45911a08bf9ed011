/*
 * Converts between the domain transaction models (TransGlobal, TransBranch) and their storage
 * records (TransGlobalStore, TransBranchStore), and turns the stored options JSON into
 * TransOptions. Options travel as JSON text: serializeOptions writes TransOptions.DEFAULT or null
 * as an empty string, and parsing maps a blank string back to DEFAULT, so default options survive
 * a round trip without writing any JSON. The strictOptions flag decides whether bad options JSON
 * throws or falls back to DEFAULT. Parsed results can be cached by their exact JSON text, and that
 * cache is shared by all threads using one instance.
 */
package io.gitee.gzcltech.ttm.server;

import io.gitee.gzcltech.ttm.core.json.TtmGson;
import io.gitee.gzcltech.ttm.core.model.BranchOp;
import io.gitee.gzcltech.ttm.core.model.TransBranch;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;
import io.gitee.gzcltech.ttm.core.model.TransOptions;
import io.gitee.gzcltech.ttm.core.model.TransStatus;
import io.gitee.gzcltech.ttm.core.model.TransType;
import io.gitee.gzcltech.ttm.core.util.StringUtils;
import io.gitee.gzcltech.ttm.storage.model.TransBranchStore;
import io.gitee.gzcltech.ttm.storage.model.TransGlobalStore;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 领域模型与存储层之间的映射与 options 解析（带缓存）。
 */
public final class StoreMapper {

    private static final Logger log = LoggerFactory.getLogger(StoreMapper.class);

    /**
     * Cap on the number of distinct JSON strings kept in optionsCache; nothing is ever evicted.
     */
    private static final int OPTIONS_CACHE_MAX = 512;

    /**
     * Shared non-strict instance, so invalid options JSON is logged and replaced by DEFAULT rather
     * than thrown.
     */
    public static final StoreMapper DEFAULT = new StoreMapper(false);

    private final boolean strictOptions;
    private final ConcurrentHashMap<String, TransOptions> optionsCache = new ConcurrentHashMap<>();

    public StoreMapper(boolean strictOptions) {
        this.strictOptions = strictOptions;
    }

    public boolean strictOptions() {
        return strictOptions;
    }

    /**
     * Cached entry point: a blank input returns DEFAULT without touching the cache, a hit returns
     * the stored instance, and a miss parses the text. In non-strict mode a failed parse yields
     * DEFAULT, and that result is cached under the bad text too. In strict mode the exception
     * propagates and nothing is cached.
     */
    public TransOptions parseOptionsJson(String json) {
        if (StringUtils.isBlank(json)) {
            return TransOptions.DEFAULT;
        }
        TransOptions cached = optionsCache.get(json);
        if (cached != null) {
            return cached;
        }
        TransOptions parsed = parseOptions(json);
        // Once 512 keys are held, new JSON strings are parsed on every call but never stored,
        // while existing keys are still served.
        if (optionsCache.size() < OPTIONS_CACHE_MAX) {
            optionsCache.putIfAbsent(json, parsed);
        }
        return parsed;
    }

    /**
     * Fills only the header fields: steps and payloads are empty lists and extHeaders is null.
     * Options are parsed through parseOptions, which does not use the cache.
     */
    public TransGlobal toGlobal(TransGlobalStore store, List<TransBranchStore> branchStores) {
        TransType type = TransType.parseRequired(store.transType());
        TransStatus status = TransStatus.parseRequired(store.status());
        return new TransGlobal(
                store.gid(),
                type,
                status,
                parseOptions(store.options()),
                store.protocol(),
                store.queryPrepared(),
                store.customData(),
                List.of(),
                List.of(),
                null,
                store.nextCronTime(),
                store.owner()
        );
    }

    public TransBranch toBranch(TransBranchStore store) {
        return new TransBranch(
                store.gid(),
                store.branchId(),
                BranchOp.parseRequired(store.op()),
                TransStatus.parseRequired(store.status()),
                store.branchKey(),
                store.payload()
        );
    }

    /**
     * Uses a next cron time 60 seconds from now (60_000 ms) and an empty owner.
     */
    public TransGlobalStore toGlobalStore(TransGlobal global) {
        return toGlobalStore(global, System.currentTimeMillis() + 60_000L, "");
    }

    public TransGlobalStore toGlobalStore(TransGlobal global, long nextCronTime, String owner) {
        // A positive nextCronTime argument wins; 0 or a negative value keeps the global's own
        // value, and the owner is picked through defaultIfBlank against global.owner().
        long cron = nextCronTime > 0 ? nextCronTime : global.nextCronTime();
        String leaseOwner = StringUtils.defaultIfBlank(owner, global.owner());
        return new TransGlobalStore(
                global.gid(),
                global.transType().value(),
                global.status().value(),
                StringUtils.defaultString(global.queryPrepared()),
                StringUtils.defaultIfBlank(global.protocol(), "si"),
                serializeOptions(global.options()),
                StringUtils.defaultString(global.customData()),
                cron,
                StringUtils.defaultString(leaseOwner)
        );
    }

    public TransBranchStore toBranchStore(TransBranch branch) {
        // A null payload becomes ""; any other payload is stored as its String.valueOf text.
        String payload = String.valueOf(Objects.requireNonNullElse(branch.payload(), ""));
        return new TransBranchStore(
                branch.gid(),
                branch.branchId(),
                branch.op().value(),
                branch.branchKey(),
                payload,
                branch.status().value()
        );
    }

    /**
     * Uncached parse used by both toGlobal and parseOptionsJson. The JSON literal null makes Gson
     * return null, and that is mapped to DEFAULT as well.
     */
    private TransOptions parseOptions(String json) {
        if (StringUtils.isBlank(json)) {
            return TransOptions.DEFAULT;
        }
        try {
            TransOptions options = TtmGson.get().fromJson(json, TransOptions.class);
            return Objects.requireNonNullElse(options, TransOptions.DEFAULT);
        } catch (RuntimeException ex) {
            if (strictOptions) {
                throw new IllegalArgumentException("invalid trans options json: " + json, ex);
            }
            log.warn("ttm invalid trans options json, using default: {}", json, ex);
            return TransOptions.DEFAULT;
        }
    }

    private static String serializeOptions(TransOptions options) {
        // This is an identity check, so only the DEFAULT instance itself is stored as ""; an equal
        // but separate options object is still serialized.
        if (options == null || options == TransOptions.DEFAULT) {
            return "";
        }
        return TtmGson.get().toJson(options);
    }

}
