/*
 * Keeps an ordered, doubly linked list of CheckBox items inherited from Pane and stacks them
 * vertically. Each item's top is derived from a running content height plus the group spacing.
 * Group-wide flags for text, wrap, enabled, batch and auto layout live on the group, and the
 * setters push them onto every CheckBox already in the list. addItem and addChild copy some of
 * these flags onto items as they join. focusItem starts a FocusScroller for the chosen item. drag
 * and dragTo drop or pass on a gesture depending on whether it stays inside the focused item's
 * bounds.
 */
package com.calvolia.widget;

import java.util.Vector;

public class CheckGroup extends Pane
{
    /**
     * 多选框组文本模式标志位。
     */
    public boolean textMode = false;

    //多选框组换行模式标志位
    public boolean wrapMode = false;

    /**
     * 分项间隔。默认值：1
     */
    public int spacing = 1;

    /**
     * 多选框组有效标志位。
     */
    public boolean enabledFlag = true;

    //多选框组自动布局标志位
    public boolean autoLayout = true;

    //焦点项
    public CheckBox focusItem;

    //多选框组循环滚动标志
    private boolean looping = true;

    //批处理模式
    public boolean batchMode = false;

    //----------------------------------------------------------
    //	CheckGroup 类实现
    //----------------------------------------------------------
    /**
     * CheckGroup类构造函数。
     * @param	width	多选框组宽度。
     */
    public CheckGroup(int width)
    {
        super(width);
    }

    //判断CheckBox是否在列表内
    private boolean hasItem(CheckBox item)
    {
        // Walks every node from head and compares each with equals, without stopping at a match.
        // The result is true if any node matches, and an empty list gives false.
        boolean flag = false;
        Widget tmp = head;
        while (tmp != null)
        {
            if (tmp.equals(item))
                flag = true;
            tmp = tmp.next;
        }
        return flag;
    }

    /**
     * 设置分项间隔。
     * @param	spacing			分项间隔。
     * @return	-1 表示设置操作没有发生；1 代表操作成功。
     */
    public byte setSpacing(int spacing)
    {
        // An unchanged spacing returns -1 at once, and no item is moved.
        if (this.spacing == spacing)
        {
            return -1;
        }

        this.spacing = spacing;
        CheckBox tmpItem = null;
        // The content height and the tops are built again as addItem builds them.
        setContentHeight(0);

        // Each CheckBox adds its height plus the new spacing to the total, then takes the new
        // total minus its height plus spacing as its top. With spacing 2 and items 20 high, the
        // first item gives content 22 and top 22 - 20 + 2 = 4, and the second gives content 44 and
        // top 26. Nodes that are not CheckBox add no height and keep their tops.
        Widget tmpC = head;
        while (tmpC != null)
        {
            if (tmpC instanceof CheckBox)
            {
                tmpItem = (CheckBox) tmpC;
                // spacing and this.spacing are equal by now, so this only rewrites gaps that
                // differ from the new value.
                if (tmpItem.gap != spacing)
                {
                    tmpItem.gap = this.spacing;
                }
                setContentHeight(getContentHeight() + tmpItem.getItemHeight() + this.spacing);
                tmpItem.setTop(getContentHeight() - tmpItem.getItemHeight() + this.spacing);
            }
            tmpC = tmpC.next;
        }

        return 1;
    }

    /**
     * 添加分项。
     * @param	key			分项数据。
     * @param	item		分项。
     * @return	父类添加操作的返回值。
     */
    public int addItem(Object key, Widget item)
    {
        // The content height grows before the top is computed, so the top is measured from the new
        // total. With an empty group, spacing 1 and an item 20 high, content becomes 21 and the
        // top becomes 21 - 20 + 1 = 2.
        setContentHeight(getContentHeight() + item.getItemHeight() + spacing);
        item.setTop(getContentHeight() - item.getItemHeight() + spacing);
        // item must be a CheckBox. The cast comes after the content height and top have already
        // changed.
        CheckBox box = (CheckBox) item;
        // New items start in this group's batch mode.
        if (batchMode)
        {
            box.enterBatchMode();
            box.batch = true;
        }
        else
        {
            box.exitBatchMode();
            box.batch = false;
        }
        box.wrap = wrapMode;
        // Pane's append links the item at the tail, and its return value is passed back unchanged.
        return super.append(item);
    }

    /**
     * 在户端设置某一索引的那项。给定索引和要设置的项，将指定索引处的项设置为给定项。
     * @param index 项的索引。
     * @param obj 新项。
     */
    @Override
    public void setItemAt(int index, Object obj)
    {
        // Objects that are not CheckBox fall through, and nothing changes.
        if (obj instanceof CheckBox)
        {
            CheckBox newItem = (CheckBox) obj;
            Widget tmp = head;
            int i = 0;

            // i counts the nodes passed. On a match the loop ends by setting tmp to null, which
            // leaves i at index + 1.
            while (tmp != null)
            {
                if (index == i)
                {
                    // If the same object already sits at index, the links stay as they are, but
                    // the group, attach and repaint steps below still run.
                    if (!tmp.equals(newItem))
                    {
                        // The new item copies the old one's left, top and width, so it takes the
                        // old slot without any re-layout.
                        newItem.setLeft(tmp.getLeft());
                        newItem.setTop(tmp.getTop());
                        newItem.setItemWidth(tmp.getItemWidth());

                        // When the old node has a predecessor, the new item is linked after it,
                        // and it becomes tail if the old node was tail.
                        if (tmp.prev != null)
                        {
                            if (tail == tmp)
                                tail = newItem;
                            newItem.prev = tmp.prev;
                            tmp.prev.next = newItem;
                            tmp.prev = null;
                        }

                        // When the old node has a successor, the new item is linked before it, and
                        // it becomes head if the old node was head.
                        if (tmp.next != null)
                        {
                            if (head == tmp)
                                head = newItem;
                            newItem.next = tmp.next;
                            tmp.next.prev = newItem;
                            tmp.next = null;
                        }
                        // A single-node list passes neither branch above, so head and tail are
                        // both replaced here.
                        if (head == tmp && tail == tmp)
                            head = tail = newItem;

                    }
                    i++;
                    tmp = null;
                }
                else
                {
                    i++;
                    tmp = tmp.next;
                }
            }
            // When no node matched, i ends equal to the list length, so an index at or past the
            // end appends. With 3 items and index 5, i is 3 and newItem is appended.
            if (index >= i)
            {
                append(newItem);
            }

            // After placement the item is bound to the group and refreshed, then the current
            // Screen, when there is one, is updated and the display repainted.
            newItem.setGroup(this);
            newItem.update();
            newItem.attach(this);
            if (Host.getCurrent() instanceof Screen)
                ScreenUpdater.update((Screen) Host.getCurrent());
            Display.repaint();
        }
    }

    /**
     * 设置焦点项。
     * @param	item			焦点项。
     */
    public synchronized void focus(CheckBox item)
    {
        // Always asks for animated scrolling.
        focusItem(item, true);
    }

    /**
     * 设置焦点项。
     * @param	item			焦点项。
     * @param	isAnimate		是否使用动画。
     */
    public synchronized void focusItem(CheckBox item, boolean isAnimate)
    {
        // An item that is not in the list is ignored, and focusItem and pendingCount keep their
        // values.
        if (!hasItem(item))
        {
            return;
        }
        // focusItem is set before the scroller starts, so drag and dragTo already test against the
        // new item.
        this.focusItem = item;

        FocusScroller tuneto = new FocusScroller(this, isAnimate, item);
        tuneto.start();

        // pendingCount goes down by one for each accepted call, after the scroller has started.
        --pendingCount;
    }
    /**
     * 重写addChild方法,改变某一项的文本模式。
     * @param formObj 数据。
     * @param child 项。
     */
    public void addChild(Object formObj, Element child)
    {
        // Children that are not CheckBox are ignored. addItem runs first, then the group's text
        // and enabled flags are copied onto the box and update refreshes it.
        if (child instanceof CheckBox)
        {
            addItem(formObj, (CheckBox) child);
            ((CheckBox) child).showText = this.textMode;
            ((CheckBox) child).enabled = this.enabledFlag;
            ((CheckBox) child).update();
        }
    }

    /**
     * 根据一个范围获取选中的项。根据输入的索引返回对应来选中状态。
     * @param	lo		范围的开始索引，包含。
     * @param	hi		范围的结束索引，包含。
     * @return	对应范围的选中状态数组。
     */
    @Override
    public boolean[] rangeFlags(int lo, int hi)
    {
        // Passes straight to Pane with both bounds inclusive.
        return super.rangeFlags(lo, hi);
    }

    /**
     * 判断是否允许循环滚动。
     * @return	<code>true</code> - 允许循环滚动。<br><code>false</code> - 停止循环滚动。
     */
    public boolean getLooping()
    {
        return this.looping;
    }

    /**
     * 返回所有选中项列表。
     */
    public Vector getCheckedItems()
    {
        // Every checked item is returned. Every node is cast to CheckBox. An empty group gives an
        // empty Vector, never null.
        Vector items = new Vector();

        CheckBox tmpItem = null;

        Widget tmp = head;
        while (tmp != null)
        {
            tmpItem = (CheckBox) tmp;
            if (tmpItem.isChecked())
            {
                items.addElement(tmpItem);
            }
            tmp = tmp.next;
        }
        return items;
    }

    /**
     * 返回多选框组换行模式标志位。
     * @return	<code>true</code> - 分项自动换行,分项换行不换行取决与自身的换行标志。<br><code>false</code> - 分项不会自动换行。
     */
    public boolean getWrapMode()
    {
        return this.wrapMode;
    }

    /**
     * 返回多选框组文本模式标志位。
     * @return	多选框组文本模式标志位。
     */
    public boolean getTextMode()
    {
        return this.textMode;
    }

    /**
     * 返回分项间隔。
     * @return	分项间隔。
     */
    public int getSpacing()
    {
        return this.spacing;
    }

    /**
     * 返回多选框组有效标志位。
     * @return	多选框组有效标志位。
     */
    public boolean getEnabledFlag()
    {
        return this.enabledFlag;
    }

    /**
     * 重载父类getText方法。
     */
    @Override
    public Object getText()
    {
        // With text mode off, result stays null and null is returned.
        StringBuffer text = new StringBuffer();

        Object result = null;
        CheckBox tmpItem = null;

        Vector view = null;
        if (this.textMode)
        {
            view = getCheckedItems();
            if (view != null)
            {
                int size = view.size();
                for (int i = 0; i < size; ++i)
                {
                    result = view.elementAt(i);
                    if (result instanceof CheckBox)
                    {
                        tmpItem = (CheckBox) result;
                        if (tmpItem.value != null &&
                                !"".equals(tmpItem.value))
                        {
                            // Empty or null values are skipped, so unchecked items and checked
                            // items without values add nothing.
                            text.append(tmpItem.value).append(";");
                        }
                    }
                }
            }
            // Drops the trailing separator: values "a" and "b" build "a;b;" and end as "a;b". With
            // no values the result is "".
            if (text.length() > 0)
            {
                text.deleteCharAt(text.length() - 1);
            }
            result = text.toString();
            text = null;
        }
        return result;
    }

    /**
     * 拖动多选框组滚动条。
     * @param	dragX			横轴拖拽位移。
     * @param	dragY			纵轴拖拽位移。
     */
    @Override
    public void drag(int dragX, int dragY)
    {
        // The point is tested against the focused item's local bounds, with y made relative to the
        // item's top, and against its screen bounds, offset by the group's left and top. If it
        // lies outside both, the press is released and focus cleared instead of scrolling.
        if (focusItem != null &&
                !UiUtils.contains(getLeft() + dragX, dragY - focusItem.getTop(), focusItem.localBounds) &&
                !UiUtils.contains(getLeft() + dragX, getTop() + dragY, focusItem.bounds))
        {
            focusItem.releasePress();
            focusItem.clearFocus();
        }
        else
        {
            super.drag(dragX, dragY);
        }
    }

    /**
     * 拖拽一个点。
     */
    @Override
    public void dragTo(int toX, int toY)
    {
        // The counterpart of drag. The move reaches Pane only when nothing is focused or the point
        // stays inside either of the item's bounds; otherwise it is dropped.
        if (focusItem == null ||
                UiUtils.contains(getLeft() + toX, toY - focusItem.getTop(), focusItem.localBounds) ||
                UiUtils.contains(getLeft() + toX, getTop() + toY, focusItem.bounds))
        {
            super.dragTo(toX, toY);
        }

    }


    //----------------------------------------------------------
    //	Java平台覆盖
    //----------------------------------------------------------
    /** 
     * 释放占用的缓存。
     */
    @Override
    public void dispose()
    {
        // 清除容器空间。
        if (head != null)
        {
            Widget tmps;
            Widget tmp = head;
            while (tmp != null)
            {
                // next is saved before the links are cleared, so the walk can continue after each
                // node is unlinked and disposed.
                tmps = tmp.next;
                tmp.prev = null;
                tmp.next = null;
                tmp.parent = null;
                tmp.dispose();
                tmp = tmps;
            }
        }
        // head, tail and current are cleared even when the list was already empty.
        head = null;
        tail = null;
        current = null;

        //清除其他东西
        owner = null;
        parent = null;
        data = null;

        //清除资源列表中的东西
        if (resources != null)
        {
            // Each resource that implements Disposable is disposed. The others are simply dropped
            // when resources is set to null below.
            Object resource;
            Vector values = resources;
            int count = values.size();
            for (int i = 0; i < count; i++)
            {
                resource = values.elementAt(i);
                if (resource instanceof com.calvolia.callback.Disposable)
                {
                    ((com.calvolia.callback.Disposable) resource).dispose();
                }
            }
        }
        resources = null;
    }

    /**
     * 删除指定项。
     * @param	item			分项。
     * @return	父类删除操作的返回值。
     */
    @Override
    public boolean removeItem(Widget item)
    {
        // resources must not be null here, which it is after dispose. The item is taken out of
        // resources before Pane unlinks it.
        resources.remove(item);
        return super.removeItem(item);

    }

    /**
     * 进行布局。
     * @param viewWidth – 多选框组的宽度。
     */
    @Override
    public void layout(int viewWidth)
    {
        // setAutoLayout runs after Pane's layout and may reset spacing to 0 or 1 and move the
        // tops. The content height is then rebuilt from 0 over visible items only.
        super.layout(viewWidth);
        setAutoLayout(autoLayout);

        setContentHeight(0);
        Widget tmpC = head;
        while (tmpC != null)
        {
            // Hidden items add no height and keep their previous offset and width.
            if (tmpC.isVisible())
            {
                setContentHeight(getContentHeight() + tmpC.getItemHeight() + spacing);
                // With top 0, item height 20 and spacing 1, the first item gets content 21 and
                // offset 0 + 21 - 20 = 1.
                tmpC.setOffsetTop(getTop() + getContentHeight() - tmpC.getItemHeight());
                // Every visible item is stretched to the group's full width, right minus left.
                tmpC.setContentWidth(
                        getRight() - getLeft());
            }
            tmpC = tmpC.next;
        }

    }

    /**
     * 设置是否允许多选框组内容循环滚动。
     * @param	looping		是否允许循环滚动标志位。
     * <code>true</code> - 允许循环滚动。<br><code>false</code> - 停止循环滚动。
     */
    public void setLooping(boolean looping)
    {
        this.looping = looping;
    }

    /**
     * 批处理模式设置
     * @param flag true批处理模式，false正常编辑模式
     */
    public void setBatchMode(boolean flag)
    {
        // This group's existing items are switched, and its later addItem calls use the mode.
        this.batchMode = flag;
        Widget tmpC = head;

        CheckBox tmp = null;
        while (tmpC != null)
        {
            if (tmpC instanceof CheckBox)
            {
                tmp = (CheckBox) tmpC;
                // Each box gets the same mode call and batch flag pair that addItem uses for new
                // items.
                if (flag)
                {
                    tmp.enterBatchMode();
                    tmp.batch = true;
                }
                else
                {
                    tmp.exitBatchMode();
                    tmp.batch = false;
                }
            }
            tmpC = tmpC.next;
        }

    }

    /**
     * 支持CheckBox换行操作
     * @param	b				换行模式标志。<code>true</code> - 换行。<br><code>false</code> - 不换行（默认）。
     * @return	-1 表示设置操作没有发生；0 代表操作成功。
     */
    public byte setWrapMode(boolean b)
    {
        // An unchanged value returns -1. A change returns 0, not the 1 returned by setSpacing and
        // setTextMode.
        if (this.wrapMode == b)
        {
            return -1;
        }

        this.wrapMode = b;
        CheckBox item = null;

        Widget tmpC = head;
        while (tmpC != null)
        {
            if (tmpC instanceof CheckBox)
            {
                item = (CheckBox) tmpC;
                // Only boxes whose wrap flag differs are updated, so boxes that already match are
                // not redrawn.
                if (item.wrap != b)
                {
                    item.wrap = b;
                    item.update();
                }
            }
            tmpC = tmpC.next;
        }

        return 0;
    }


    /**
     * 设置多选框组文本模式标志位。
     * @param	textMode		多选框组文本模式标志位。
     * @return	-1 表示设置操作没有发生；1 代表操作成功。
     */
    public byte setTextMode(boolean textMode)
    {
        // An unchanged value returns -1, and only boxes whose showText differs are redrawn.
        if (this.textMode == textMode)
        {
            return -1;
        }

        this.textMode = textMode;
        CheckBox box = null;

        Widget tmpC = head;
        while (tmpC != null)
        {
            if (tmpC instanceof CheckBox)
            {
                box = (CheckBox) tmpC;
                if (box.showText != textMode)
                {
                    box.showText = textMode;
                    box.update();
                }
            }
            tmpC = tmpC.next;
        }

        return 1;
    }

    /**
     * 设置自动布局标志位。
     * @param	autoLayout			是否允许自动布局。
     * @return	总是返回 1。
     */
    public byte setAutoLayout(boolean autoLayout)
    {
        byte result;

        // There is no early return, so every call re-applies gaps, spacing and tops even when the
        // flag is unchanged.
        this.autoLayout = autoLayout;

        Widget tmpC = head;

        CheckBox box = null;

        while (tmpC != null)
        {
            if (tmpC instanceof CheckBox)
            {
                box = (CheckBox) tmpC;
                box.autoFit = this.autoLayout;
                // With auto layout on, every box except tail gets gap 1 and sets the group spacing
                // to 1. The tail box, or every box when auto layout is off, gets gap 0 and spacing
                // 0. Spacing therefore ends at the value set by the last CheckBox visited.
                if (this.autoLayout && tmpC != tail)
                {
                    box.gap = 1;
                    this.spacing = 1;
                }
                else
                {
                    box.gap = 0;
                    this.spacing = 0;
                }

                // The running total starts from whatever content height the group holds, and
                // layout resets it to 0 right after this call. With content 0, height 20, gap 1
                // and spacing 1, content becomes 20 - 1 + 1 = 20 and top becomes 20 - 20 - 1 + 1 =
                // 0.
                setContentHeight(getContentHeight() + box.getItemHeight() - box.gap + spacing);
                box.setTop(getContentHeight() - box.getItemHeight() - box.gap + spacing);
            }
            tmpC = tmpC.next;
        }


        result = 1;

        return result;
    }

    /**
     * 设置多选框组有效标志位。
     * @param	enabledFlag		多选框组有效标志位。
     * @return	-1 表示设置操作没有发生；0 代表操作成功。
     */
    public byte setEnabledFlag(boolean enabledFlag)
    {
        byte result;

        // An unchanged value returns -1. A change returns 0.
        if (this.enabledFlag == enabledFlag)
        {
            return -1;
        }

        this.enabledFlag = enabledFlag;
        CheckBox box = null;

        Widget tmpC = head;
        while (tmpC != null)
        {
            if (tmpC instanceof CheckBox)
            {
                box = (CheckBox) tmpC;
                if (box.enabled != enabledFlag)
                {
                    box.enabled = enabledFlag;
                    box.update();
                }
                // A linked box also has its peer set to the group flag, even when the box's own
                // flag already matched.
                if (box.linked)
                {
                    CheckBox.setPeerEnabled(box.peer, this.enabledFlag);
                }
            }
            tmpC = tmpC.next;
        }

        result = 0;

        return result;

    }


}
