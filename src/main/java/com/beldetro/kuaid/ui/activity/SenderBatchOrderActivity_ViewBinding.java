/*
 * Binds the views of an inflated layout to fields of a SenderBatchOrderActivity, attaches seven
 * click listeners that all feed its onViewClicked, and releases both in unbind. Construction must
 * happen on the UI thread with the layout root as source. Every lookup is required, so a missing
 * id or a wrong widget type throws during construction. The seven clickable views are kept in
 * private fields so unbind can take their listeners off again, and unbind works only once per
 * instance. Compared with the SendBatchOrderActivity binding, it adds list, scroll and hint views
 * and a second clause view that has no field on the activity.
 */
package com.beldetro.kuaid.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jungly.gridpasswordview.GridPasswordView;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.view.AmountView;

public class SenderBatchOrderActivity_ViewBinding<T extends SenderBatchOrderActivity> implements Unbinder {
  /**
   * Non-null from construction until the end of unbind; the guard in unbind checks for the null
   * state.
   */
  protected T target;

  /**
   * Held only so unbind can detach this view's listener; the other six View fields below do the
   * same for their views.
   */
  private View sendOrderBackView;

  private View sendLayoutView;

  private View consigneeLyView;

  private View sendOrderClauseView;

  private View scanView;

  private View sendSubmitView;

  private View sendOrderClause2View;

  @UiThread
  public SenderBatchOrderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // If send_order_back is absent from source, findRequiredView throws, and this string makes the
    // message name both the field and the handler.
    view = Utils.findRequiredView(source, R.id.send_order_back, "field 'sendOrderBack' and method 'onViewClicked'");
    target.sendOrderBack = Utils.castView(view, R.id.send_order_back, "field 'sendOrderBack'", ImageView.class);
    sendOrderBackView = view;
    // After one click goes through, later clicks on any debounced view are ignored until a
    // re-enable posted to the main thread runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Seven views share this handler and each passes itself in, so onViewClicked must branch
        // on the view it receives.
        target.onViewClicked(p0);
      }
    });
    target.sendOrderTop = Utils.findRequiredViewAsType(source, R.id.send_order_top, "field 'sendOrderTop'", RelativeLayout.class);
    target.detail = Utils.findRequiredViewAsType(source, R.id.detail, "field 'detail'", ImageView.class);
    target.fromNametv = Utils.findRequiredViewAsType(source, R.id.fromNametv, "field 'fromNametv'", TextView.class);
    target.fromTeltv = Utils.findRequiredViewAsType(source, R.id.fromTeltv, "field 'fromTeltv'", TextView.class);
    target.fromAddressAreatv = Utils.findRequiredViewAsType(source, R.id.fromAddressAreatv, "field 'fromAddressAreatv'", TextView.class);
    target.fromAddressdetailtv = Utils.findRequiredViewAsType(source, R.id.fromAddressdetailtv, "field 'fromAddressdetailtv'", TextView.class);
    target.senderHint = Utils.findRequiredViewAsType(source, R.id.sender_hint, "field 'senderHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.send_layout, "field 'sendLayout' and method 'onViewClicked'");
    target.sendLayout = Utils.castView(view, R.id.send_layout, "field 'sendLayout'", LinearLayout.class);
    sendLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.detailget = Utils.findRequiredViewAsType(source, R.id.detailget, "field 'detailget'", ImageView.class);
    target.toAddressAreatv = Utils.findRequiredViewAsType(source, R.id.toAddressAreatv, "field 'toAddressAreatv'", TextView.class);
    target.toAddressdetailtv = Utils.findRequiredViewAsType(source, R.id.toAddressdetailtv, "field 'toAddressdetailtv'", TextView.class);
    target.receiveHint = Utils.findRequiredViewAsType(source, R.id.receive_hint, "field 'receiveHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.consignee_ly, "field 'consigneeLy' and method 'onViewClicked'");
    target.consigneeLy = Utils.castView(view, R.id.consignee_ly, "field 'consigneeLy'", LinearLayout.class);
    consigneeLyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Only the reference is stored; no adapter is set here, so filling the list is left to the
    // activity.
    target.orderlist = Utils.findRequiredViewAsType(source, R.id.orderlist, "field 'orderlist'", ListView.class);
    target.goodsNametv = Utils.findRequiredViewAsType(source, R.id.goods_nametv, "field 'goodsNametv'", TextView.class);
    // Here goodCount is a TextView, not the EditText used in the SendBatchOrderActivity binding,
    // so code that reads it gets only TextView methods.
    target.goodCount = Utils.findRequiredViewAsType(source, R.id.good_count, "field 'goodCount'", TextView.class);
    target.goodsWeight = Utils.findRequiredViewAsType(source, R.id.goods_weight, "field 'goodsWeight'", TextView.class);
    // In this layout price is looked up under the id price, while the other binding uses
    // price_amount.
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.remark = Utils.findRequiredViewAsType(source, R.id.remark, "field 'remark'", EditText.class);
    view = Utils.findRequiredView(source, R.id.send_order_clause, "field 'sendOrderClause' and method 'onViewClicked'");
    target.sendOrderClause = Utils.castView(view, R.id.send_order_clause, "field 'sendOrderClause'", TextView.class);
    sendOrderClauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.scan, "field 'scan' and method 'onViewClicked'");
    target.scan = Utils.castView(view, R.id.scan, "field 'scan'", LinearLayout.class);
    scanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_submit, "field 'sendSubmit' and method 'onViewClicked'");
    target.sendSubmit = Utils.castView(view, R.id.send_submit, "field 'sendSubmit'", TextView.class);
    sendSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.nodate = Utils.findRequiredViewAsType(source, R.id.nodate, "field 'nodate'", TextView.class);
    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
    target.firstpassword = Utils.findRequiredViewAsType(source, R.id.firstpassword, "field 'firstpassword'", GridPasswordView.class);
    target.firstpdly = Utils.findRequiredViewAsType(source, R.id.firstpdly, "field 'firstpdly'", LinearLayout.class);
    target.comfirmpassword = Utils.findRequiredViewAsType(source, R.id.comfirmpassword, "field 'comfirmpassword'", GridPasswordView.class);
    target.comfirmpdly = Utils.findRequiredViewAsType(source, R.id.comfirmpdly, "field 'comfirmpdly'", LinearLayout.class);
    target.sendlawlly = Utils.findRequiredViewAsType(source, R.id.sendlawlly, "field 'sendlawlly'", LinearLayout.class);
    target.sendlaw2lly = Utils.findRequiredViewAsType(source, R.id.sendlaw2lly, "field 'sendlaw2lly'", LinearLayout.class);
    // The field hintLayout and the id hintlayout differ in case, so renaming either one must keep
    // the pair in step.
    target.hintLayout = Utils.findRequiredViewAsType(source, R.id.hintlayout, "field 'hintLayout'", LinearLayout.class);
    target.amountView = Utils.findRequiredViewAsType(source, R.id.amount_view, "field 'amountView'", AmountView.class);
    // send_order_clause2 is bound only for its click, so the description names just the method,
    // and no cast or activity field follows; the view is reachable only through
    // sendOrderClause2View.
    view = Utils.findRequiredView(source, R.id.send_order_clause2, "method 'onViewClicked'");
    sendOrderClause2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // sendOrderClause uses the same handler, so onViewClicked tells the two clause views apart
        // by their distinct ids.
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the view tree be freed; any later use of these fields throws a
    // NullPointerException.
    target.sendOrderBack = null;
    target.sendOrderTop = null;
    target.detail = null;
    target.fromNametv = null;
    target.fromTeltv = null;
    target.fromAddressAreatv = null;
    target.fromAddressdetailtv = null;
    target.senderHint = null;
    target.sendLayout = null;
    target.detailget = null;
    target.toAddressAreatv = null;
    target.toAddressdetailtv = null;
    target.receiveHint = null;
    target.consigneeLy = null;
    target.orderlist = null;
    target.goodsNametv = null;
    target.goodCount = null;
    target.goodsWeight = null;
    target.price = null;
    target.remark = null;
    target.sendOrderClause = null;
    target.scan = null;
    target.sendSubmit = null;
    target.nodate = null;
    target.scrollview = null;
    target.contentLayout = null;
    target.firstpassword = null;
    target.firstpdly = null;
    target.comfirmpassword = null;
    target.comfirmpdly = null;
    target.sendlawlly = null;
    target.sendlaw2lly = null;
    target.hintLayout = null;
    target.amountView = null;

    // Each listener holds target, so it is removed before its view reference is dropped;
    // sendOrderClause2View needs this too, even though it has no activity field.
    sendOrderBackView.setOnClickListener(null);
    sendOrderBackView = null;
    sendLayoutView.setOnClickListener(null);
    sendLayoutView = null;
    consigneeLyView.setOnClickListener(null);
    consigneeLyView = null;
    sendOrderClauseView.setOnClickListener(null);
    sendOrderClauseView = null;
    scanView.setOnClickListener(null);
    scanView = null;
    sendSubmitView.setOnClickListener(null);
    sendSubmitView = null;
    sendOrderClause2View.setOnClickListener(null);
    sendOrderClause2View = null;

    // Done last, so the guard above rejects any further unbind.
    this.target = null;
  }
}
