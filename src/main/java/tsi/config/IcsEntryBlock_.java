/*
 * An iCalendar entry block that only adds a display rule to SimpleEntryBlock and keeps its
 * configuration handling unchanged.
 */
package tsi.config;

import com.bralatix.sdk.CJournalRequest;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.view.SimpleEntryBlock;

import tsi.sdk.JournalRequest_;

/**
 * Block for rendering entries as iCalendar
 *
 */
public final class IcsEntryBlock_ extends SimpleEntryBlock {
  public IcsEntryBlock_(Configuration config) {
    super(config);
  }

  @Override
  public final boolean shouldDisplay(CJournalRequest jreq, Entry entry, GetProperty block) {
    // Preview entries never display. The entry class check passes false, while the skin and token
    // renderer set checks pass true. The tests stop at the first false, left to right.
    return !entry.isPreview()
        && getConfiguredElementShowBlock(entry.getEntryClass(),false)
        && getConfiguredElementShowBlock(jreq.getContext().getViewAssembly().getSkin(),true)
        && getConfiguredElementShowBlock(JournalRequest_.getTokenRendererSet(jreq),true)
    ;
  }
}
