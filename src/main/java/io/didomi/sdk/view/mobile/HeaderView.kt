package io.didomi.sdk.view.mobile

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import io.didomi.sdk.Didomi
import io.didomi.sdk.HeaderViewBinding
import io.didomi.sdk.LogoProvider
import io.didomi.sdk.R
import io.didomi.sdk.ResourcesHelper
import io.didomi.sdk.ThemeProvider
import io.didomi.sdk.style
import javax.inject.Inject

internal class HeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @Inject
    lateinit var themeProvider: ThemeProvider

    @Inject
    lateinit var resourcesHelper: ResourcesHelper

    private val binding = HeaderViewBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    init {
        if (!isInEditMode) {
            // Injection is skipped in the layout editor, so there themeProvider and
            // resourcesHelper stay uninitialized and calling updatePadding, bindLogo or setTitle
            // would throw.
            Didomi.getInstance().component.inject(this)
        }
    }

    /**
     * Update the padding depending on gravity (to account for the presence / absence of the close button)
     */
    internal fun updatePadding() {
        when {
            resourcesHelper.isTablet() -> {
                // do nothing for tablets
            }
            // Exact match only: Gravity.CENTER_HORIZONTAL alone, or CENTER combined with other
            // flags, falls to the end-only branch.
            binding.textTitle.gravity == Gravity.CENTER -> {
                // when aligned in the center, we want symmetrical padding
                val padding =
                    resources.getDimensionPixelOffset(R.dimen.didomi_title_horizontal_padding_with_cross)
                setPadding(padding, paddingTop, padding, paddingBottom)
            }
            else -> {
                // otherwise only the end padding leaves room for the close button
                val padding =
                    resources.getDimensionPixelOffset(R.dimen.didomi_title_horizontal_padding_with_cross)
                setPadding(paddingStart, paddingTop, padding, paddingBottom)
            }
        }
    }

    /**
     * Displays the logo provided by the logo provider
     *
     * @param logoProvider the logo provider
     */
    fun bindLogo(
        logoProvider: LogoProvider,
        lifecycleOwner: LifecycleOwner,
        titleText: String,
        hintText: String? = null
    ) {
        // Load the title first
        binding.textTitle.also { textView ->
            textView.text = titleText
            // The hint is kept only when both title and hint are non-blank; otherwise it is
            // cleared rather than left over from a previous bind.
            textView.hint = if (titleText.isBlank() || hintText.isNullOrBlank()) null else hintText
            textView.style(themeProvider.primary.textStyle)
        }
        // The logo starts hidden; the bitmap or resource callback reveals it and hides the title,
        // so the two never show together.
        binding.imageHeaderLogo.visibility = View.GONE

        // Then the logo itself, if applicable
        logoProvider.observe(
            lifecycleOwner,
            this::showLogoBitmap,
            this::showLogoResource,
            this::showTitleView
        )
    }

    /**
     * Display a title in place of the logo provided by the logo provider
     *
     * @param text the title text
     * @param gravity the desired gravity for the title (default: center)
     */
    fun setTitle(
        text: String,
        hintText: String? = null,
        gravity: Int = Gravity.CENTER
    ) {
        // Any logo shown earlier is hidden so that this title replaces it.
        binding.imageHeaderLogo.visibility = View.GONE

        binding.textTitle.also { textView ->
            textView.text = text
            textView.hint = if (text.isBlank() || hintText.isNullOrBlank()) null else hintText
            textView.style(themeProvider.primary.textStyle)
            textView.gravity = gravity
            textView.visibility = View.VISIBLE
        }
    }

    /**
     * Loads a bitmap image into the logo view.
     */
    private fun showLogoBitmap(bitmap: Bitmap) {
        binding.textTitle.visibility = View.GONE

        binding.imageHeaderLogo.also { imageView ->
            imageView.setImageBitmap(bitmap)
            imageView.visibility = View.VISIBLE
        }
    }

    /**
     * Loads an image resource into the logo view.
     */
    private fun showLogoResource(srcResId: Int) {
        binding.textTitle.visibility = View.GONE

        binding.imageHeaderLogo.also { imageView ->
            imageView.setImageResource(srcResId)
            imageView.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the title text view
     */
    private fun showTitleView() {
        // Only the title is shown here; the logo stays hidden because bindLogo set it to GONE
        // before observing.
        binding.textTitle.visibility = View.VISIBLE
    }
}
