package com.yx.hospitalonline.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.yx.hospitalonline.AppRunner.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * J24: wallet — add a bank card, cash out, see the cash-out in the cash-out records and its detail,
 * then in my bills and the balance details.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PersonWalletTest {

    @Test
    public void addCardCashOutAndSeeBill() throws Exception {
        AppHost host = PersonSupport.doctorOnPersonTab();
        host.command("tap tv_service_wallet");
        assertEquals("MyWalletActivity", PersonSupport.screenName(host));
        assertEquals("¥500.00", ((TextView) host.find("tv_balance")).getText().toString());

        // add a card: wallet -> bank cards -> add
        host.command("tap rl_bank_card_info");
        host.command("tap btn_commit");
        assertEquals("BankCardInfoActivity", PersonSupport.screenName(host));
        host.command("type tv_bank_card_num 6222021234567890128");
        host.command("tap ace_bank_name");
        host.command("tap tv_select_confirm");
        host.command("tap btn_commit");
        assertEquals("添加银行卡信息成功", ShadowToast.getTextOfLatestToast());
        assertEquals("MyCardsListActivity", PersonSupport.screenName(host));
        assertEquals("兴业银行", ((TextView) host.find("tv_bank")).getText().toString());
        assertEquals("6222021234567890128", PersonSupport.col(PersonSupport.row(host, "staffBanks", "STAFF_ID", "1001"), "CARD_NO"));
        host.command("back");

        // cash out 120 to that card
        host.command("tap tv_for_cash");
        assertEquals("ForCashActivity", PersonSupport.screenName(host));
        host.command("tap stv_bank");
        host.command("tap 兴业银行"); // the card
        host.command("type et_cash 120");
        host.command("tap btn_commit");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("380.00", PersonSupport.col(PersonSupport.row(host, "wallets", "STAFF_ID", "1001"), "WALLET"));

        // the bills (cash-out records) list the month; its detail lists the cash-out
        assertEquals("BillHisActivity", PersonSupport.screenName(host));
        host.command("item rv_recycler_view 0");
        assertEquals("BillHisDetailActivity", PersonSupport.screenName(host));
        assertEquals("申请笔数：1", ((TextView) host.find("tv_count")).getText().toString());
        assertTrue(host.find("待审核") != null);
        host.command("back");
        host.command("back");
        assertEquals("MyWalletActivity", PersonSupport.screenName(host));
        assertEquals("¥380.00", ((TextView) host.find("tv_balance")).getText().toString());

        // my bills: this month's orders one by one; the balance details list the cash-out
        host.command("tap rl_bill");
        assertEquals("MyBillActivity", PersonSupport.screenName(host));
        host.command("item rv_recycler_view 0");
        assertEquals("MyBillDetailActivity", PersonSupport.screenName(host));
        assertTrue(host.find("健康咨询") != null); // consultation 801's income, today
        host.command("back");
        host.command("back");
        host.command("tap rl_rem");
        assertEquals("RemainderActivity", PersonSupport.screenName(host));
        host.command("tap 转出");
        assertTrue(host.find("-120.00") != null);
    }
}
