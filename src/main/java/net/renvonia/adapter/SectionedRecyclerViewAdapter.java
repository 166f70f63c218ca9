package net.renvonia.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter over sections, each shown as a header (H), its items (VH) and, where the subclass says
 * so, a footer (F). The position map is rebuilt after every notifyDataSetChanged.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder,
		F extends RecyclerView.ViewHolder, X extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<X> {
	private static final int TYPE_HEADER = 0, TYPE_ITEM = 1, TYPE_FOOTER = 2;
	private static final int HEADER = -1, FOOTER = -2;
	/** Per adapter position: its section, and its item index in the section (or HEADER / FOOTER). */
	private int[] mSection, mIndex;

	public SectionedRecyclerViewAdapter() {
		registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				mSection = null;
			}
		});
	}

	private void setupPositions() {
		if (mSection != null) {
			return;
		}
		int count = 0, sections = getSectionCount();
		for (int s = 0; s < sections; s++) {
			count += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
		}
		mSection = new int[count];
		mIndex = new int[count];
		int p = 0;
		for (int s = 0; s < sections; s++) {
			mSection[p] = s;
			mIndex[p++] = HEADER;
			for (int i = 0, n = getItemCountForSection(s); i < n; i++) {
				mSection[p] = s;
				mIndex[p++] = i;
			}
			if (hasFooterInSection(s)) {
				mSection[p] = s;
				mIndex[p++] = FOOTER;
			}
		}
	}

	@Override
	public int getItemCount() {
		setupPositions();
		return mSection.length;
	}

	@Override
	public int getItemViewType(int position) {
		setupPositions();
		return mIndex[position] == HEADER ? TYPE_HEADER : mIndex[position] == FOOTER ? TYPE_FOOTER : TYPE_ITEM;
	}

	@SuppressWarnings("unchecked")
	@Override
	public X onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			return (X) onCreateSectionHeaderViewHolder(parent, viewType);
		}
		if (viewType == TYPE_FOOTER) {
			return (X) onCreateSectionFooterViewHolder(parent, viewType);
		}
		return (X) onCreateItemViewHolder(parent, viewType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(X holder, int position) {
		setupPositions();
		int section = mSection[position], index = mIndex[position];
		if (index == HEADER) {
			onBindSectionHeaderViewHolder((H) holder, section);
		} else if (index == FOOTER) {
			onBindSectionFooterViewHolder((F) holder, section);
		} else {
			onBindItemViewHolder((VH) holder, section, index);
		}
	}

	protected abstract int getSectionCount();

	protected abstract int getItemCountForSection(int section);

	protected abstract boolean hasFooterInSection(int section);

	protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

	protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

	protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

	protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

	protected abstract void onBindSectionFooterViewHolder(F holder, int section);

	protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}
