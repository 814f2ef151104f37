/*
 * Wires the views of an inflated layout into fields of a SendBatchOrderActivity, hooks six of them
 * to its onViewClicked handler, and undoes both in unbind. The constructor runs on the UI thread
 * with the layout root as source. Every lookup is required, so a layout that lacks one of these
 * ids, or gives one the wrong widget type, throws during construction instead of leaving a null
 * field. The six clickable views are also kept here so unbind can detach their listeners, and
 * unbind works only once per instance.
 */
package com.beldetro.kuaid.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jungly.gridpasswordview.GridPasswordView;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.view.AmountView;

public class SendBatchOrderActivity_ViewBinding<T extends SendBatchOrderActivity> implements Unbinder {
  /**
   * Set in the constructor and cleared at the end of unbind; null here marks the binding as spent.
   */
  protected T target;

  /**
   * Kept only so unbind can remove this view's click listener; the other five View fields below
   * serve the same purpose for their views.
   */
  private View sendOrderBackView;

  private View sendLayoutView;

  private View consigneeLyView;

  private View sendOrderClauseView;

  private View scanView;

  private View sendSubmitView;

  @UiThread
  public SendBatchOrderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the error message raised when the id is absent from
    // source.
    view = Utils.findRequiredView(source, R.id.send_order_back, "field 'sendOrderBack' and method 'onViewClicked'");
    // castView checks that the found view is an ImageView and throws with the field description if
    // it is not, so a change of widget type in the layout fails here.
    target.sendOrderBack = Utils.castView(view, R.id.send_order_back, "field 'sendOrderBack'", ImageView.class);
    sendOrderBackView = view;
    // DebouncingOnClickListener passes one click to doClick, then ignores further clicks until a
    // re-enable posted to the main thread has run; the flag is shared by all such listeners, so a
    // near-simultaneous tap on another bound view is dropped too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six clickable views call this one handler with the clicked view, so onViewClicked
        // must tell them apart by that view; a new clickable id needs a matching branch there.
        target.onViewClicked(p0);
      }
    });
    // findRequiredViewAsType does the lookup and the type check in one call, for views that need
    // no listener.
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
    target.goodsNametv = Utils.findRequiredViewAsType(source, R.id.goods_nametv, "field 'goodsNametv'", TextView.class);
    // goodCount is bound as an EditText here, so the activity reads the count from editable text.
    target.goodCount = Utils.findRequiredViewAsType(source, R.id.good_count, "field 'goodCount'", EditText.class);
    // The field price is found under the id price_amount; renaming either side alone breaks this
    // lookup.
    target.price = Utils.findRequiredViewAsType(source, R.id.price_amount, "field 'price'", TextView.class);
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
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
    target.firstpassword = Utils.findRequiredViewAsType(source, R.id.firstpassword, "field 'firstpassword'", GridPasswordView.class);
    target.firstpdly = Utils.findRequiredViewAsType(source, R.id.firstpdly, "field 'firstpdly'", LinearLayout.class);
    target.comfirmpassword = Utils.findRequiredViewAsType(source, R.id.comfirmpassword, "field 'comfirmpassword'", GridPasswordView.class);
    target.comfirmpdly = Utils.findRequiredViewAsType(source, R.id.comfirmpdly, "field 'comfirmpdly'", LinearLayout.class);
    target.amountView = Utils.findRequiredViewAsType(source, R.id.amount_view, "field 'amountView'", AmountView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each view field lets the views be released with the layout; using any of these
    // fields after unbind throws a NullPointerException.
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
    target.goodsNametv = null;
    target.goodCount = null;
    target.price = null;
    target.remark = null;
    target.sendOrderClause = null;
    target.scan = null;
    target.sendSubmit = null;
    target.contentLayout = null;
    target.firstpassword = null;
    target.firstpdly = null;
    target.comfirmpassword = null;
    target.comfirmpdly = null;
    target.amountView = null;

    // Each listener captures target, so removing it breaks the link from the view back to the
    // activity; these fields are never null here because construction either set all six or threw.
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

    // Cleared last, after all work that needs it, so a later unbind call hits the
    // IllegalStateException above.
    this.target = null;
  }
}
