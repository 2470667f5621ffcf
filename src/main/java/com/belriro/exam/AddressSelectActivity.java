package com.belriro.exam;

import android.app.Activity;
import android.content.Intent;

import com.belriro.entity.Address;

/**
 * Picks an address for the checkout: the address book, where a tap returns the address.
 */
public class AddressSelectActivity extends AddressActivity {

    @Override
    protected void onAddressClick(Address address) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("address", address));
        finish();
    }
}
