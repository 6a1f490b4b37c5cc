/*
 * Static catalogue of the in-app products: three parallel arrays of 39 entries each, where index i
 * gives the product type, the display name and the store product ID of the same item.
 */
package com.cocos.game.GoogleIAP;

public class IAPConst {
    public static String apiKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY"; //  谷歌后台 货币化设置-许可 内找
    public static final int CONSUMABLE = 0;         //  商品可无限购买
    public static final int NON_CONSUMABLE = 1;     //  商品只可购买一次
    public static final int SUBSCRIPTION = 2;       //  商品为订阅商品
    /**
     * Every entry is 0, which is CONSUMABLE, so each product can be bought repeatedly; the order
     * must match items and itemIDs.
     */
    public static int[] itemTypes = new int[]{
            0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
            0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
            0
    };
    /**
     * Names are not unique ("Speical Offer" and "Limit Shop Cash" each occur twice), and some
     * carry trailing spaces, so a match by name must use the exact string.
     */
    public static String[] items = new String[]{
            "Stack of Cash","Pile of Cash","Wallet of Cash","Stash of Cash"
            ,"Heap of Cash","Vault of Cash","Speical Offer","Advanced Cue Pack"
            ,"Rare Cue Pack","Legendary Cue Pack","Stack of Chips","Pile of Chips"
            ,"Wallet of Chips","Stash of Chips","Heap of Chips","Vault of Chips"
            ,"Speical Offer","EndLess Pack 1","EndLess Pack 2","EndLess Pack 3"
            ,"EndLess Pack 4","EndLess Pack 5","Elite Pool Pass  "
            ,"Pool Pass   "
            ,"Golden Spin","5 Scratchers","Silver Warroir Box"
            ,"Purple Warroir Box","Limit Shop Cash","Limit Shop  More Cash"
            ,"Limit Shop Cash","Piggy Bank Level 1","Piggy Bank Level 2","Piggy Bank Level 3"
            ,"Piggy Bank Level 4","Piggy Bank Level 5","Speical Offer Package2","Speical Offer Package3","Speical Offer Package1"
    }; //商品名称，等同后台内商品名称。

    /**
     * itemIDs[0] ("100") belongs to items[0]; adding a product means appending to all three arrays
     * at the same position.
     */
    public static String[] itemIDs = new String[]{
            "100","101","102","103","104","105","200","201"
            ,"202","203","400","401","402","403","404","405","199","501","502"
            ,"503","504","505","300","301"
            ,"600","601","700","701","702","703","704"
            ,"800","801","802","803","804","901"
            ,"902","903"
    };  //商品ID，等同后台内商品ID。

}
