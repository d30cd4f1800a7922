/*
 * AndroidAnnotations subclass that inflates the donation layout, binds its views to the inherited
 * fields and wires the buttons to the payment methods. onCreate registers this fragment with its
 * own view-change notifier, and onCreateView keeps the inflated root in contentView_.
 * onViewCreated then fires the notifier, whose call to onViewChanged looks up each view through
 * internalFindViewById. onDestroyView clears the root and every bound field, and lookups return
 * null until a new view is created.
 */
package com.taldatia.media.extras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatia.media.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DonationBottomSheet_
    extends DonationBottomSheet
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * One notifier per instance; init_ registers on whichever notifier is current, and onCreate
     * makes this one current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Builder whose build creates this subclass with the builder's arguments attached.
     */
    public static DonationBottomSheet_.FragmentBuilder_ builder() {
        return new DonationBottomSheet_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, so it can be put back once
        // init_ has registered this fragment on its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, while this instance's notifier is the current one.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so every lookup gives null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is kept if it creates one; otherwise payment_bottom_sheet is inflated
        // without being attached, because the fragment system adds the returned view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.payment_bottom_sheet, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the references stops the fragment from holding on to the destroyed view tree;
        // onViewChanged binds them again when a new view is created.
        super.onDestroyView();
        contentView_ = null;
        currency_text = null;
        paymentButton1 = null;
        paymentButton2 = null;
        paymentButton3 = null;
        paymentButton4 = null;
        payButton = null;
        title = null;
        description1 = null;
        description2 = null;
        paymentLink = null;
        termsOfUse = null;
        currencySwitch = null;
        payValue = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged now that contentView_ is set, so the lookups find the inflated
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id fills one field; an id missing from the layout leaves its field null.
        currency_text = hasViews.internalFindViewById(R.id.currency_text);
        paymentButton1 = hasViews.internalFindViewById(R.id.click1);
        paymentButton2 = hasViews.internalFindViewById(R.id.click2);
        paymentButton3 = hasViews.internalFindViewById(R.id.click3);
        paymentButton4 = hasViews.internalFindViewById(R.id.click4);
        payButton = hasViews.internalFindViewById(R.id.pay);
        title = hasViews.internalFindViewById(R.id.title);
        description1 = hasViews.internalFindViewById(R.id.description1);
        description2 = hasViews.internalFindViewById(R.id.description2);
        paymentLink = hasViews.internalFindViewById(R.id.paymentLink);
        termsOfUse = hasViews.internalFindViewById(R.id.termsOfUse);
        currencySwitch = hasViews.internalFindViewById(R.id.currency_switch);
        payValue = hasViews.internalFindViewById(R.id.payValue);
        {
            // Listeners go only on views that exist: each preset button fills in its amount, and
            // the pay button starts checkout.
            View view = hasViews.internalFindViewById(R.id.click1);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DonationBottomSheet_.this.setPayment1();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.click2);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DonationBottomSheet_.this.setPayment2();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.click3);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DonationBottomSheet_.this.setPayment3();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.click4);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DonationBottomSheet_.this.setPayment4();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.pay);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DonationBottomSheet_.this.startPayment();
                    }

                }
                );
            }
        }
        // Must come after the assignments above, because both methods use the bound views and the
        // switch directly.
        setCurrencySwitch();
        setValues();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DonationBottomSheet_.FragmentBuilder_, DonationBottomSheet>
    {


        @Override
        public DonationBottomSheet build() {
            // Arguments given to the builder reach the fragment here and are kept if the fragment
            // is recreated.
            DonationBottomSheet_ fragment_ = new DonationBottomSheet_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
