package com.ralmeno.khonhadat.custom

import com.ralmeno.khonhadat.model.DSTinRao
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The private constructor means the single shared bus is only reached through instance.
 */
class WishListEventsBus private constructor() {
    //send via event bus
    private val wishlistEventSubject: PublishSubject<List<DSTinRao>> = PublishSubject.create()

    //received via event bus
    val wishlistEventObservable: Observable<List<DSTinRao>>
        get() = wishlistEventSubject

    /**
     * A PublishSubject reaches only current subscribers. A list posted before anyone subscribes is
     * not replayed later.
     */
    fun postWishListAction(wishList: List<DSTinRao>) {
        wishlistEventSubject.onNext(wishList)
    }

    companion object {

        //instance of wishlist events bus
        private var mInstance: WishListEventsBus? = null

        //get instance
        val instance: WishListEventsBus
            get() {
                // The bus is created on first access and then kept in the companion.
                if (mInstance == null) {
                    mInstance = WishListEventsBus()
                }
                return mInstance as WishListEventsBus
            }

        // Callers also write getInstance(); the JVM name keeps it apart from instance's getter.
        @JvmName("instanceOf") fun getInstance() = instance
    }

}
