package io.gitee.gzcltech.ttm.example;

import io.gitee.gzcltech.ttm.client.TransContext;
import io.gitee.gzcltech.ttm.client.annotation.DefineMsg;
import io.gitee.gzcltech.ttm.client.annotation.DefineSaga;
import io.gitee.gzcltech.ttm.client.annotation.DefineTcc;
import io.gitee.gzcltech.ttm.client.annotation.TransCatalog;
import io.gitee.gzcltech.ttm.core.model.BranchResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Branch handlers of the example: an in-memory ledger. The processor generates the catalog {@code Bank}
 * (SagaBranchSpec / TccBranchSpec / MsgBranchSpec constants) and one handler per method, keyed {@code bank.<method>}.
 */
@Component
@TransCatalog(value = "Bank", prefix = "bank")
public class BankService {

    /** A transfer request; {@code fail=true} makes the incoming step refuse it. */
    public record Transfer(String from, String to, long amount, boolean fail) {
    }

    private final Map<String, Long> balances = new ConcurrentHashMap<>(Map.of("alice", 1000L, "bob", 1000L));
    private final Map<String, Long> frozen = new ConcurrentHashMap<>();

    public Map<String, Long> balances() {
        return Map.copyOf(balances);
    }

    @DefineSaga(name = "TRANS_OUT", branchId = "out")
    public BranchResult transOut(TransContext ctx, Transfer req) {
        balances.merge(req.from(), -req.amount(), Long::sum);
        return BranchResult.SUCCESS;
    }

    public void revertTransOut(TransContext ctx, Transfer req) {
        balances.merge(req.from(), req.amount(), Long::sum);
    }

    @DefineSaga(name = "TRANS_IN", branchId = "in")
    public BranchResult transIn(TransContext ctx, Transfer req) {
        if (req.fail()) {
            return BranchResult.FAILURE;
        }
        balances.merge(req.to(), req.amount(), Long::sum);
        return BranchResult.SUCCESS;
    }

    public void revertTransIn(TransContext ctx, Transfer req) {
        balances.merge(req.to(), -req.amount(), Long::sum);
    }

    /** TCC try: freezes the amount on the payer's account. */
    @DefineTcc(name = "FREEZE")
    public BranchResult freeze(TransContext ctx, Transfer req) {
        if (balances.getOrDefault(req.from(), 0L) < req.amount()) {
            return BranchResult.FAILURE;
        }
        balances.merge(req.from(), -req.amount(), Long::sum);
        frozen.merge(ctx.gid(), req.amount(), Long::sum);
        return BranchResult.SUCCESS;
    }

    public void confirmFreeze(TransContext ctx, Transfer req) {
        frozen.remove(ctx.gid());
        balances.merge(req.to(), req.amount(), Long::sum);
    }

    public void cancelFreeze(TransContext ctx, Transfer req) {
        Long amount = frozen.remove(ctx.gid());
        if (amount != null) {
            balances.merge(req.from(), amount, Long::sum);
        }
    }

    /** TCC try: announces the incoming amount on the payee's account; {@code fail=true} throws. */
    @DefineTcc(name = "INCOMING")
    public void incoming(TransContext ctx, Transfer req) {
        if (req.fail()) {
            throw new IllegalStateException("payee account locked: " + req.to());
        }
        frozen.merge(ctx.gid() + ":in", req.amount(), Long::sum);
    }

    public void confirmIncoming(TransContext ctx, Transfer req) {
        frozen.remove(ctx.gid() + ":in");
    }

    public void cancelIncoming(TransContext ctx, Transfer req) {
        frozen.remove(ctx.gid() + ":in");
    }

    public Map<String, Long> frozen() {
        return Map.copyOf(frozen);
    }

    /** MSG action: credits the payee after the local debit committed. */
    @DefineMsg(name = "CREDIT")
    public void credit(TransContext ctx, Transfer req) {
        balances.merge(req.to(), req.amount(), Long::sum);
    }

    /** Reached through the barrier only when the local transaction never committed. */
    public BranchResult queryCredit(TransContext ctx) {
        return BranchResult.FAILURE;
    }

    /** The MSG local transaction. */
    public BranchResult debit(Transfer req) {
        balances.merge(req.from(), -req.amount(), Long::sum);
        return BranchResult.SUCCESS;
    }
}
