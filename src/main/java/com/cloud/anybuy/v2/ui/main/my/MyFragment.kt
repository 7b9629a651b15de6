/*
 * Shows the signed-in user's profile screen and binds it to the user detail held by the
 * repository. onViewCreated wires clicks for the address, personal info, logout and join actions,
 * and watches getUserDetail() through UserDetailObserver, which redraws the header and the member,
 * rider and driver cards on each change. onActivityCreated2 requests queryUserDetail() after a
 * delay. Entry to the partner home goes through MemberShip, an Observable source that emits true
 * at once for level 1 or runs a join-and-pay dialog otherwise. Every subscription here is tied to
 * bindUntilDestroyView().
 */
package com.cloud.anybuy.v2.ui.main.my

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.runOnMainThread
import com.jallalor.arch.common.extensions.postDelayed
import com.jallalor.arch.common.extensions.getColor2
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.BaseResp
import com.cloud.anybuy.v2.repository.api.JoinUsResp
import com.cloud.anybuy.v2.repository.api.UserDetail
import com.cloud.anybuy.v2.repository.api.joinUs
import com.cloud.anybuy.v2.repository.api.queryUserDetail
import com.cloud.anybuy.v2.repository.api.userLogout
import com.cloud.anybuy.v2.ui.buyer.BuyerAddressFragment
import com.cloud.anybuy.v2.ui.login.LoginActivity
import com.cloud.anybuy.v2.ui.partner.PartnerHomeFragment
import com.cloud.anybuy.v2.ui.partner.PartnerProtocolFragment
import com.cloud.anybuy.v2.ui.widget.showOptionsDialog
import com.cloud.anybuy.v2.util.ensureResourceUrl
import com.cloud.anybuy.v2.util.payByTradeNumber
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.common.extensions.clickable
import com.jallalor.arch.common.extensions.foregroundColor
import com.jallalor.arch.common.extensions.setThrottledClickListener
import com.jallalor.arch.common.extensions.orEmpty
import com.jallalor.arch.framework.activity.WhiteContainerActivity
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlinx.android.synthetic.main.main_fragment_my.*

class MyFragment : BaseFragmentV2() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.main_fragment_my, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty title keeps the toolbar from showing a label while still providing the back
        // navigation below.
        toolBar.title = ""
        toolBar.setNavigationOnClickListener { activity?.onBackPressed() }
        tvRecvAddress.setThrottledClickListener {
            startFragment(BuyerAddressFragment())
        }
        // The screen finishes and LoginActivity starts only inside onNext, so a failed logout call
        // leaves the user on this screen.
        btLogout.setThrottledClickListener {
            RepositoryHolder.getRepository2().userLogout()
                    .subscribe(bindUntilDestroyView(), object : CallbackObserver<BaseResp>(this) {
                        override fun onNext(t: BaseResp) {
                            super.onNext(t)
                            activity?.finish()
                            startActivity(Intent(context!!, LoginActivity::class.java))
                        }
                    })
        }
        tvPersonalInfo.setThrottledClickListener { startFragment(PersonalInfoFragment()) }
        btJoin.setThrottledClickListener {
            openPartnerHome()
        }
        // Using the fragment as lifecycle owner means bindUserDetail runs only while the fragment
        // is at least started, and again with the latest value when it returns.
        RepositoryHolder.getRepository2().getUserDetail().observe(this, UserDetailObserver(this))
    }

    // Opens PartnerHomeFragment only when MemberShip emits true; a false result, from declining, a
    // failed join or a failed payment, does nothing here.
    fun openPartnerHome() {
        Observable.create(MemberShip(this))
            .subscribe(
                bindUntilDestroyView()
                , object : CallbackObserver<Boolean>(this) {
            override fun onNext(t: Boolean) {
                super.onNext(t)
                if (t) startFragment(PartnerHomeFragment())
            }
        })
    }

    // Bridges repository updates to the views; onChanged forwards each value, including null, to
    // bindUserDetail.
    private class UserDetailObserver(private val fragment: MyFragment) : Observer<UserDetail?> {
        /**
         * Declared as a MyFragment extension so the synthetic view properties and openPartnerHome
         * resolve against that fragment.
         */
        private fun MyFragment.bindUserDetail(detail: UserDetail?) {
            val phone = detail?.user?.phone
            val level = detail?.user?.level
            // The three roles are derived independently, so a user can be member, rider and driver
            // at once. For example, level 1 with a rider and no driver shows the member icon and
            // the rider card, and hides the driver card.
            val isDriver = detail?.userDriver != null
            val isMember = level == 1
            val isRider = detail?.userRider != null
            // A missing photo becomes an empty string, so Glide shows the head mipmap as
            // placeholder and on error.
            val photo = detail?.user?.photo?.ensureResourceUrl() ?: ""
            Glide.with(ivHead).load(photo).apply(RequestOptions().error(R.mipmap.head).placeholder(R.mipmap.head)).into(ivHead)
            tvPhone.text = phone
            // The business card is shown for every user. In both branches below, tapping the score
            // opens the MemberShip flow.
            cvBusiness.visibility = View.VISIBLE
            if (isMember) {
                ivMemberIcon.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the join button's space in the layout for
                // members.
                btJoin.visibility = View.INVISIBLE
                cvBusiness.visibility = View.VISIBLE
                cvBusiness.setThrottledClickListener { openPartnerHome() }
                tvScore.text = ""
                tvScore.setThrottledClickListener { openPartnerHome() }
            } else {
                btJoin.visibility = View.VISIBLE
                ivMemberIcon.visibility = View.GONE
                tvScore.text = ""
                tvScore.setThrottledClickListener {
                    openPartnerHome()
                }
            }
            if (isRider) {
                ivRiderIcon.visibility = View.VISIBLE
                cvRider.visibility = View.VISIBLE
                tvRiderName.text = detail?.userRider?.name
                // Parts are joined with no separator, and null parts become empty, so province
                // "A", null city and county "C" give "AC".
                tvRiderArea.text = "${detail?.userRider?.province.orEmpty()}${detail?.userRider?.city.orEmpty()
                }${detail?.userRider?.county.orEmpty()}"
                tvRiderPlate.text = "${detail?.userRider?.carNumber.orEmpty()}"
            } else {
                ivRiderIcon.visibility = View.GONE
                cvRider.visibility = View.GONE
            }
            if (isDriver) {
                ivDriverIcon.visibility = View.VISIBLE
                cvDriver.visibility = View.VISIBLE
                tvDriverName.text = detail?.userDriver?.name
                tvDriverArea.text = "${detail?.userDriver?.province.orEmpty()}${detail?.userDriver?.city.orEmpty()
                }${detail?.userDriver?.county.orEmpty()}"
                tvDriverPlate.text = "${detail?.userDriver?.carNumber.orEmpty()}"
                tvDriverCarType.text = "${detail?.userDriver?.carTypeName.orEmpty()}"
            } else {
                ivDriverIcon.visibility = View.GONE
                cvDriver.visibility = View.GONE
            }
        }

        /**
         * A null detail (nothing loaded) hides the rider and driver cards and treats the user as a
         * non-member.
         */
        override fun onChanged(detail: UserDetail?) {
            fragment.bindUserDetail(detail)
        }
    }

    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)
        // The query is deferred and given a bare CallbackObserver. Its result is not handled here;
        // the screen updates only through the getUserDetail() observer.
        postDelayed {
            RepositoryHolder.getRepository2().queryUserDetail()
                .subscribe(bindUntilDestroyView(), CallbackObserver())
        }
    }

    // Emits true when the user already is a member or has paid to join, false otherwise
    private class MemberShip(private val fragment: MyFragment) : ObservableOnSubscribe<Boolean> {
        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            // Reads the cached value without waiting for it, so a detail not yet loaded gives
            // null, which counts as a non-member and shows the join dialog.
            val level = RepositoryHolder.getRepository2().getUserDetail().value?.user?.level
            if (level != 1) {
                // The message carries a tappable span that opens the partner protocol page in a
                // WhiteContainerActivity, colored as a link.
                val sp = SpannableStringBuilder("缴纳200元成为会员。\n查看")
                    .append("《合伙人规则》".clickable {
                        WhiteContainerActivity.start(PartnerProtocolFragment())
                    }.foregroundColor(getColor2(R.color.text_protocol_link)))
                // The dialog is built on the main thread whatever thread the Observable was
                // subscribed on.
                runOnMainThread {
                    showOptionsDialog(fragment.context!!, sp
                            , positiveButtonText = ""
                            , negativeButtonText = ""
                            , onPositive = {
                        RepositoryHolder.getRepository2().joinUs()
                                .subscribe(fragment.bindUntilDestroyView(), object : CallbackObserver<JoinUsResp>(fragment) {
                                    // Pays with the returned trade number, or an empty one if the
                                    // response has none. The success callback emits true and the
                                    // other emits false, each followed by onComplete, so the
                                    // subscriber gets exactly one value.
                                    override fun onNext(t: JoinUsResp) {
                                        super.onNext(t)
                                        fragment.payByTradeNumber(t.data?.tradeNumber ?: "", {
                                            emitter.onNext(true)
                                            emitter.onComplete()
                                        }, {
                                            emitter.onNext(false)
                                            emitter.onComplete()
                                        })
                                    }

                                    // A failed join emits false and completes, so openPartnerHome
                                    // ends instead of waiting indefinitely.
                                    override fun onError(e: Throwable) {
                                        super.onError(e)
                                        emitter.onNext(false)
                                        emitter.onComplete()
                                    }
                                })
                    }
                            , onNegative = {// negative
                                emitter.onNext(false)
                                emitter.onComplete()
                            })
                }
            } else {
                // Members skip the dialog and get true immediately.
                emitter.onNext(true)
                emitter.onComplete()
            }
        }

    }

}
