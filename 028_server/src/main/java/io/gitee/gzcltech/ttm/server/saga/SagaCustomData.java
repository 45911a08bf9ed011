package io.gitee.gzcltech.ttm.server.saga;

import io.gitee.gzcltech.ttm.core.json.TtmGson;
import io.gitee.gzcltech.ttm.core.model.TransOptions;
import io.gitee.gzcltech.ttm.core.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Saga 专属 customData 编解码. customData 是 String 字段, Saga 用 JSON
 * {@code {"orders": {"branchX": ["branchY", ...]}}} 承载 branch DAG.
 */
public final class SagaCustomData {
	private Map<String,List<String>> orders = Map.of();
	private boolean concurrent;

	public Map<String, List<String>> orders() { return Objects.requireNonNullElse(orders, Map.of()); }

	/** true = 允许 DagExecutor 对同 layer 多 branch 并发; false = 严格串行 (默认) */
	public boolean concurrent() { return concurrent; }

	/**
	 * 解析 customData JSON. 来源合并:
	 * <ol>
	 *   <li>Saga 原生 JSON 顶层字段 {@code {"orders": {...}, "concurrent": true, ...}}</li>
	 *   <li>{@link TransOptions#concurrent} 标记</li>
	 * </ol>
	 * 任意一处 true 即视为允许并发.
	 */
	public static SagaCustomData parse(String customData, TransOptions options) {
		SagaCustomData parsed = new SagaCustomData();
		if (StringUtils.isNotBlank(customData)) {
			SagaCustomData json = TtmGson.get().fromJson(customData, SagaCustomData.class);
			if (json != null) parsed = json;
		}
		boolean effectiveConcurrent = parsed.concurrent
			|| (options != null && options.concurrent());
		return new SagaCustomData(parsed.orders(), effectiveConcurrent);
	}

	private SagaCustomData(Map<String, List<String>> orders, boolean concurrent) {
		this.orders = orders;
		this.concurrent = concurrent;
	}

	private SagaCustomData() {
		// Gson 反射构造
	}
}
