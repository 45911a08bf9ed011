package io.gitee.gzcltech.ttm.server.saga;

import io.gitee.gzcltech.ttm.core.util.CollectionUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Saga 分支 DAG 的执行顺序计算器, 把 {@code customData.orders} 的"逆前置边"翻译成可执行 / 可补偿的批次序列.
 * <p>
 * {@code orders = {子: [前置...]}} 表达"前置必须完成才能开始子".
 * 本类职责:
 * <ol>
 *   <li>执行期: Kahn 拓扑排序, 输出**按 layer 分组**的批次序列 (同 layer 块内 branch 无依赖, 可安全并发).
 *       {@link #actionOrder} 是其扁平化 (保持调用方的"扁平列表"契约)</li>
 *   <li>补偿期: 已成功 branch 按逆拓扑顺序补偿 - <b>同 layer 块 = 原执行层次的镜像</b>, 同样按 layer 分组</li>
 * </ol>
 */
public class SagaDagExecutor {
	private final Map<String, List<String>> orders;
	private final boolean concurrent;

	public SagaDagExecutor(Map<String, List<String>> orders) {
		this(orders, false);
	}

	public SagaDagExecutor(Map<String, List<String>> orders, boolean concurrent) {
		this.orders = Objects.requireNonNullElse(orders, Map.of());
		this.concurrent = concurrent;
	}

	/**
	 * 是否允许同 layer 多 branch 并发执行. false 时调用方应串行执行 (默认).
	 */
	public boolean concurrent() { return concurrent; }

	/**
	 * 返回合法的 action 执行顺序 (任意前置都排在后置之前), 长度必等于 branchIds 长度 (含无 DAG 边的孤立节点).
	 * 扁平化 {@link #actionLayers}.
	 */
	public List<String> actionOrder(List<String> branchIds) {
		return actionLayers(branchIds).stream().flatMap(Collection::stream).toList();
	}

	/**
	 * 按拓扑 layer 切分的 action 批次序列. 第 i 层内的 branch 互无 orders 依赖,
	 * 可由调用方对同 layer 多批并发执行, 逐 layer 串行.
	 * 成环时抛 {@link IllegalStateException}.
	 */
	public List<List<String>> actionLayers(List<String> branchIds) {
		DagGraph g = buildGraph(branchIds);
		List<List<String>> layers = new ArrayList<>();
		Deque<String> q = initialZeroIndegree(g);
		int visited = 0;
		while (CollectionUtils.isNotEmpty(q)) {
			List<String> batch = new ArrayList<>(q);
			layers.add(batch);
			visited += batch.size();
			Deque<String> next = new ArrayDeque<>();
			for (String cur : batch) {
				for (String downstream : g.adj().get(cur)) {
					int d = g.indegree().get(downstream) - 1;
					g.indegree().put(downstream, d);
					if (d == 0) next.addLast(downstream);
				}
			}
			q = next;
		}
		if (visited != branchIds.size()) {
			throw new IllegalStateException("cycle detected in saga branch orders");
		}
		return layers;
	}

	/**
	 * 已成功 branch 的补偿顺序 (orders 边逆序遍历), 扁平化 {@link #compensateLayers}.
	 */
	public List<String> compensateOrder(List<String> completedBranchIds) {
		return compensateLayers(completedBranchIds).stream().flatMap(Collection::stream).toList();
	}

	/**
	 * 补偿批次序列: {@link #actionLayers} 的镜像按 layer 逆序, 第 i 层内的 branch 互无依赖
	 * (补偿顺序仅对有 orders 边的 branch 有语义, 同 layer 即无边), 可并发补偿.
	 */
	public List<List<String>> compensateLayers(List<String> completedBranchIds) {
		List<List<String>> layers = actionLayers(completedBranchIds);
		List<List<String>> reversed = new ArrayList<>(layers.size());
		for (int i = layers.size() - 1; i >= 0; i--) {
			reversed.add(layers.get(i));
		}
		return reversed;
	}

	// ========== 内部实现 ==========

	/**
	 * DAG 入度为 0 (无前置) 的初始节点队列 - Kahn 拓扑排序的起点, 由 {@link #actionLayers} 用.
	 */
	private Deque<String> initialZeroIndegree(DagGraph g) {
		Deque<String> q = new ArrayDeque<>();
		for (String id : g.nodes()) {
			if (g.indegree().get(id) == 0) q.addLast(id);
		}
		return q;
	}

	private DagGraph buildGraph(List<String> branchIds) {
		Set<String> nodes = new LinkedHashSet<>(branchIds);
		Map<String, Integer> indegree = new HashMap<>();
		Map<String, List<String>> adj = new HashMap<>();
		for (String id : branchIds) {
			indegree.put(id, 0);
			adj.put(id, new ArrayList<>());
		}
		// 边方向: 前置 -> 子
		for (String id : branchIds) {
			List<String> deps = orders.getOrDefault(id, List.of());
			for (String dep : deps) {
				if (!nodes.contains(dep)) continue;  // 忽略不在 branchIds 中的前置
				adj.get(dep).add(id);
				indegree.put(id, indegree.get(id) + 1);
			}
		}
		return new DagGraph(nodes, indegree, adj);
	}

	private record DagGraph(Set<String> nodes, Map<String, Integer> indegree, Map<String, List<String>> adj) {}
}
