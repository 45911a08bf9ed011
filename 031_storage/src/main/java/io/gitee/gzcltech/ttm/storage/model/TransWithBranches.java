/*
 * Pairs a global transaction with its branch list, as the Store default loaders build it.
 */
package io.gitee.gzcltech.ttm.storage.model;

import java.util.List;

public record TransWithBranches(TransGlobalStore global, List<TransBranchStore> branches) {}
