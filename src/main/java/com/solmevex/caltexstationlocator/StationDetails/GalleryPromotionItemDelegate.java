/*
 * Callback for a tap on a gallery promotion item, receiving that item's promotion.
 */
package com.solmevex.caltexstationlocator.StationDetails;

import com.solmevex.caltexstationlocator.Promotion;

interface GalleryPromotionItemDelegate
{
    void onClickOnGalleryPromotionItem(Promotion promotion);
}
