/*
 * One Robolectric test walks a bank account through its whole life from the account screen. The
 * list starts empty, an account is added after one refused attempt, then it is edited and deleted,
 * and the list is checked after each step.
 */
package net.solnora.app.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.solnora.app.seller.activity.account.AccountActivity;
import net.solnora.app.seller.activity.bank.BankListActivity;
import net.solnora.app.seller.activity.bank.BankListNewActivity;
import net.solnora.app.seller.activity.bank.BankListRemActivity;
import net.solnora.app.seller.activity.bank.BankListUpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Bank accounts. */
public class BankTest extends ScreenTest {

    @Test
    public void bankAccountIsAddedListedEditedAndDeleted() throws Exception {
        loggedIn(SELLER_EMAIL, SELLER_PASSWORD);
        AccountActivity account = start(AccountActivity.class);
        click(account, R.id.ll_bank);
        // Built as a controller from the intent the account screen started, so the test can pause
        // and resume the list.
        ActivityController<BankListActivity> list = Robolectric.buildActivity(BankListActivity.class,
                shadowOf(account).getNextStartedActivity()).setup();
        RecyclerView rows = list.get().findViewById(R.id.rv_items);
        awaitRows(rows, 0);
        // An empty list shows tv_empty.
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.tv_empty).getVisibility());

        shadowOf(list.get()).clickMenuItem(R.id.action_add);
        BankListNewActivity add = next(list.get(), BankListNewActivity.class);
        type(add, R.id.et_bank_receiver, "Budi Santoso");
        type(add, R.id.et_bank_no_rek, "1234567890");
        click(add, R.id.btn_new);
        // The bank name was left blank, and the refusal comes before any bank/add.php request is
        // logged.
        assertEquals("Nama Bank tidak boleh kosong!", awaitInfo());
        assertFalse(api.log().stream().anyMatch(line -> line.contains("bank/add.php")));
        pressOk();
        type(add, R.id.et_bank_name, "BCA");
        click(add, R.id.btn_new);
        assertEquals("Rekening berhasil ditambahkan.", awaitInfo());
        pressOk();
        assertTrue(add.isFinishing());

        // The checks after each resume expect the list to show the latest accounts.
        list.pause().resume();
        awaitRows(rows, 1);
        assertEquals("BCA", text(row(rows, 0), R.id.tv_bank_name));
        click(row(rows, 0).findViewById(R.id.btn_edit));
        BankListUpdateActivity edit = next(list.get(), BankListUpdateActivity.class);
        type(edit, R.id.et_bank_no_rek, "5550001111");
        click(edit, R.id.btn_update);
        assertEquals("Rekening berhasil diubah.", awaitInfo());
        pressOk();

        list.pause().resume();
        // The row count stays 1 across the edit, so the wait also needs the new number to show.
        idleUntil("the new number", () -> rows.getAdapter().getItemCount() == 1
                && "5550001111".equals(text(row(rows, 0), R.id.tv_bank_no_rek)));
        click(row(rows, 0).findViewById(R.id.btn_delete));
        BankListRemActivity remove = next(list.get(), BankListRemActivity.class);
        click(remove, R.id.btn_ok);
        // Waits until the delete screen closes, which the test takes as the deletion being done.
        idleUntil("the delete", remove::isFinishing);

        list.pause().resume();
        awaitRows(rows, 0);
    }
}
