/*
 * Base for one widget's sizing and placement in one orientation within a dependency-graph layout
 * solver. The start and end nodes hold the resolved edge positions, and node holds the resolved
 * size. Subclasses supply prepare, resolve and reset. The shared helpers wire nodes together, find
 * the node an anchor targets, clamp sizes to the widget's match-constraint min and max, and place
 * the widget between two resolved targets. resolveDimension derives a match-constraint size in one
 * of four ways chosen by runType.
 */
package layout;

import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

public abstract class WidgetRun implements Dependency {

    RunGroup runGroup;
    /**
     * Selects the resolveDimension mode. 0 clamps the available space, 1 takes the smaller of the
     * wrap size and the space, 2 takes a percent of the parent, and 3 uses the dimension ratio.
     */
    public int runType = 0;
    public DependencyNode start = null;
    public DependencyNode end = null;
    /**
     * Size node; its value is the resolved dimension once resolved is set.
     */
    DimensionDependency node = new DimensionDependency(this);
    public int order = 0;
    boolean dirty = false;
    protected ConstraintWidget.DimensionBehaviour dimensionBehaviour;
    ConstraintWidget widget;
    protected Side connectionType = Side.NONE;

    public WidgetRun(ConstraintWidget widget) {
        this.start = new DependencyNode(this);
        this.end = new DependencyNode(this);
        this.widget = widget;
    }

    private void resolveDimension(int orientation, int dimension) {
        switch (this.runType) {
            case 0: {
                // Example: with min 50, max 200 and 300 of space available, the size resolves to
                // 200.
                this.node.resolve(this.clampSize(dimension, orientation));
                return;
            }
            case 1: {
                // The wrap size is clamped first, then capped by the space; a wrap of 80 with 60
                // of space gives 60.
                int wrapSize = this.clampSize(this.node.wrapValue, orientation);
                this.node.resolve(Math.min(wrapSize, dimension));
                return;
            }
            case 2: {
                ConstraintWidget parent = this.widget.getParent();
                if (parent == null) return;
                WidgetRun parentRun = orientation == 0 ? parent.horizontalRun : parent.verticalRun;
                // Without a parent, or before the parent's size is resolved, node stays
                // unresolved.
                if (!parentRun.node.resolved) return;
                float percent = orientation == 0 ? this.widget.mMatchConstraintPercentWidth : this.widget.mMatchConstraintPercentHeight;
                // Adding 0.5 before truncating rounds the result; a parent of 301 at 0.5 gives
                // 151.
                int size = (int)((float)parentRun.node.value * percent + 0.5f);
                this.node.resolve(this.clampSize(size, orientation));
                return;
            }
            case 3: {
                ConstraintWidget constraintWidget = this.widget;
                WidgetRun run = constraintWidget.horizontalRun;
                ConstraintWidget.DimensionBehaviour matchConstraint = ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
                // When both orientations are ratio-driven, neither can be derived from the other,
                // so the method returns unresolved.
                if (run.dimensionBehaviour == matchConstraint && run.runType == 3) {
                    WidgetRun verticalRun = constraintWidget.verticalRun;
                    if (verticalRun.dimensionBehaviour == matchConstraint && verticalRun.runType == 3) return;
                }
                // the ratio derives this size from the other orientation's size
                if (orientation == 0) {
                    // run starts as the horizontal run, which is the right source when computing
                    // the vertical size.
                    run = constraintWidget.verticalRun;
                }
                if (!run.node.resolved) return;
                float ratio = constraintWidget.getDimensionRatio();
                // Height equals width divided by ratio, and width equals ratio times height. With
                // ratio 2 and a height of 100, the width is 200. Unlike the other modes, this size
                // is not clamped.
                int size = orientation == 1 ? (int)(run.node.value / ratio + 0.5f) : (int)(ratio * run.node.value + 0.5f);
                this.node.resolve(size);
            }
        }
    }

    protected final void connect(DependencyNode from, DependencyNode to, int margin) {
        // A node keeps a single margin, so a later connect from the same node replaces the earlier
        // margin.
        from.targets.add(to);
        from.margin = margin;
        to.dependencies.add(from);
    }

    /**
     * Unlike connect, this also adds this run's size node to from's targets. It registers from as
     * a dependent of both to and dimensionDependency, storing the factor in place of a fixed
     * margin.
     */
    protected final void connectWithOffset(DependencyNode from, DependencyNode to, int marginFactor, DimensionDependency dimensionDependency) {
        from.targets.add(to);
        from.targets.add(this.node);
        from.marginFactor = marginFactor;
        from.marginDependency = dimensionDependency;
        to.dependencies.add(from);
        dimensionDependency.dependencies.add(from);
    }

    @Override
    public void update(Dependency dependency) {
    }

    abstract void prepare();

    abstract void resolve();

    abstract void reset();

    /**
     * The minimum is applied first, then the maximum only when it is positive, so 0 means no upper
     * bound. If min exceeds max, max wins: min 100, max 80 and a dimension of 50 give 80.
     */
    protected final int clampSize(int dimension, int orientation) {
        int value;
        if (orientation == 0) {
            int max = this.widget.mMatchConstraintMaxWidth;
            value = Math.max(this.widget.mMatchConstraintMinWidth, dimension);
            if (max > 0) {
                value = Math.min(max, value);
            }
        } else {
            int max = this.widget.mMatchConstraintMaxHeight;
            value = Math.max(this.widget.mMatchConstraintMinHeight, dimension);
            if (max > 0) {
                value = Math.min(max, value);
            }
        }
        return value;
    }

    /**
     * Maps the target anchor's type to the matching node of its owner's run; BASELINE maps to the
     * vertical run's baseline. Other types, or an anchor with no target, give null.
     */
    protected final DependencyNode getTargetNode(ConstraintAnchor constraintAnchor) {
        ConstraintAnchor target = constraintAnchor.mTarget;
        if (target == null) {
            return null;
        }
        ConstraintWidget owner = target.mOwner;
        switch (target.mType) {
            case LEFT: {
                return owner.horizontalRun.start;
            }
            case RIGHT: {
                return owner.horizontalRun.end;
            }
            case TOP: {
                return owner.verticalRun.start;
            }
            case BASELINE: {
                return owner.verticalRun.baseline;
            }
            case BOTTOM: {
                return owner.verticalRun.end;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * The orientation picks the owner's run, and the anchor type picks only start or end within
     * it. Baseline and any other type give null.
     */
    protected final DependencyNode getTargetNodeAt(ConstraintAnchor constraintAnchor, int orientation) {
        ConstraintAnchor target = constraintAnchor.mTarget;
        if (target == null) {
            return null;
        }
        ConstraintWidget owner = target.mOwner;
        WidgetRun run = orientation == 0 ? owner.horizontalRun : owner.verticalRun;
        switch (target.mType) {
            case LEFT:
            case TOP: {
                return run.start;
            }
            case RIGHT:
            case BOTTOM: {
                return run.end;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * An unresolved size reports 0, the same as a resolved zero size.
     */
    public long getResolvedSize() {
        if (this.node.resolved) {
            return this.node.value;
        }
        return 0;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    abstract boolean isChainable();

    protected void resolveBetween(Dependency dependency, ConstraintAnchor startAnchor, ConstraintAnchor endAnchor, int orientation) {
        DependencyNode startTarget = this.getTargetNode(startAnchor);
        DependencyNode endTarget = this.getTargetNode(endAnchor);
        // Nothing is placed until both target nodes have resolved positions.
        if (!startTarget.resolved || !endTarget.resolved) return;
        int startPos = startTarget.value + startAnchor.getMargin();
        int endPos = endTarget.value - endAnchor.getMargin();
        int distance = endPos - startPos;
        // Only a match-constraint run takes its size from the gap between targets; other runs must
        // already know their size.
        if (!this.node.resolved && this.dimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
            this.resolveDimension(orientation, distance);
        }
        if (!this.node.resolved) return;
        // When the size exactly fills the gap, the edges sit on the margin-adjusted targets.
        if (this.node.value == distance) {
            this.start.resolve(startPos);
            this.end.resolve(endPos);
            return;
        }
        float bias = orientation == 0 ? this.widget.getHorizontalBiasPercent() : this.widget.getVerticalBiasPercent();
        // When both anchors target the same node, the widget is centred on it, ignoring margins
        // and the widget's bias.
        if (startTarget == endTarget) {
            startPos = startTarget.value;
            endPos = endTarget.value;
            bias = 0.5f;
        }
        // Example: startPos 10, endPos 110, size 40 and bias 0.3 give 10 + 0.5 + 60 × 0.3 = 28.5,
        // which truncates to 28, so end is 68.
        int position = (int)((float)startPos + 0.5f + (float)(endPos - startPos - this.node.value) * bias);
        this.start.resolve(position);
        this.end.resolve(this.start.value + this.node.value);
    }

    protected void beforeUpdate(Dependency dependency) {
    }

    protected void afterUpdate(Dependency dependency) {
    }

    enum Side {
        NONE,
        START,
        END,
        CENTER
    }
}
