package net.renvonia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.ListNodeEx;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.util.GpsUtil;

/**
 * Flattens a ListNodeEx tree. `nodeList` holds every node in depth-first order; `nodeListToShow`
 * holds only nodes whose ancestors are all expanded.
 */
public class DeviceListAdapter extends BaseAdapter implements SectionIndexer {
    private GDispatchApp gDispatchApp;
    private Context mContext;
    private List<ListNodeEx> nodeList = new ArrayList<>();          // 节点列表
    private List<ListNodeEx> nodeListToShow = new ArrayList<>();    // 要显示的节点列表（从节点列表中根据展开状态获取需要显示的车辆）
    private SectionIndexer mIndexer;
    private ListNodeEx root = null;                          // 根节点
    private final Object mLock = new Object();              // 锁对象
    private int mDevStatus = 0;

    public DeviceListAdapter(GDispatchApp app, Context context, ListNodeEx root) {
        this.gDispatchApp = app;
        this.mContext = context;
        setNodeRoot(root);
    }

    /**
     * `root` is assigned before setNodeListToShow, which walks from it. This does not notify, so
     * later callers must call notifyDataSetChanged.
     */
    public void setNodeRoot(ListNodeEx root) {
        nodeList.clear();
        establishNodeList(root);
        this.root = root;
        setNodeListToShow();
    }

    public void setDevStatus(int status){
        mDevStatus = status;
    }

    /**
     * The caller's list is adopted by reference, so a later setNodeListToShow clears and refills
     * that same list.
     */
    public void setShowNodeList(List<ListNodeEx> list){
        nodeListToShow = list;
        notifyDataSetChanged();
    }

    /**
     * 构造规整化的节点列表
     *
     * @param node 根节点
     */
    public void establishNodeList(ListNodeEx node) {
        // Pre-order: each node comes before its children. A null node throws.
        nodeList.add(node);
        if (node.isLeafOrNot())               // 判断是叶子节点
        {
            return;
        } else {
            List<ListNodeEx> childList = node.getChildren();
            if (childList != null) {
                for (int i = 0; i < childList.size(); i++) {
                    establishNodeList(childList.get(i));
                }
            }
        }
    }

    // 设置需要点击展开或收缩的节点列表
    public void setNodeListToShow() {
        nodeListToShow.clear();
        establishNodeListToShow(root);
    }

    /**
     * 构造要显示的节点列表
     *
     * @param node 根节点
     */
    public void establishNodeListToShow(ListNodeEx node) {
        // A node is always listed, but a collapsed node hides its whole subtree whatever its
        // descendants' own flags are.
        nodeListToShow.add(node);
        if (node.getExpanded()) {
            // 如果是父节点，并且已经展开，构造显示列表
            if (!node.isLeafOrNot()) {  // 不是叶节点
                if (node.getChildren() != null) {
                    List<ListNodeEx> list = node.getChildren();
                    for (int i = 0; i < list.size(); i++) {
                        establishNodeListToShow(list.get(i));
                    }
                }
            }
        }
    }

    public void changeNodeExpandOrFold(int position) {
        // Every node with this oid is toggled, not just the clicked one. The nodes are the same
        // objects as in `nodeListToShow`, so the rebuilt list sees the change.
        String oid = nodeListToShow.get(position).getOid();
        for (int i = 0; i < nodeList.size(); i++) {
            if (nodeList.get(i).getOid().equals(oid)) {
                boolean expanded = nodeList.get(i).getExpanded();
                nodeList.get(i).setExpanded(!expanded);
            }
        }
    }

    /**
     * position位置 上的某个ListNodeEx被点击，根据相应情况，改变ListNodeEx的expanded变量
     * @param position nodeListToShow中的位置，并不是节点列表的位置
     */
    public ListNodeEx OnListItemClick(int position) {
        // A leaf is returned unchanged. A group is toggled and the visible list rebuilt, and null
        // tells the caller a group was toggled.
        ListNodeEx node = nodeListToShow.get(position);
        if (node.isLeafOrNot()) {
            return node;
        } else {
            // 不是叶节点(车辆分组),关闭或者展开
            changeNodeExpandOrFold(position);
            setNodeListToShow();
            notifyDataSetChanged();// 得到新的显示列表之后，记得通知adapter以更新显示
            return null;
        }
    }

    public ListNodeEx getPositionContent(int position) {
        return nodeListToShow.get(position);
    }

    @Override
    public int getCount() {
        return nodeListToShow.size();
    }

    @Override
    public Object getItem(int position) {
        return nodeListToShow.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_item, null);
            viewHolder.tvTitle= (TextView) convertView.findViewById(R.id.device_item_title);
            viewHolder.tvSubTitle = (TextView) convertView.findViewById(R.id.device_sub_title);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.device_item_catalog);
            viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.device_item_image);
            convertView.setTag(viewHolder);

        }
        ListNodeEx node = nodeListToShow.get(position);
        int onlineNum;
        int allNum;
        // Level 0 uses only its own counts. Deeper nodes add all descendants, e.g. own 2 + child 3
        // + grandchild 4 = 9.
        if(node.getLevel() == 0){
            onlineNum = node.getOnlineNum();
            allNum = node.getAllNum();
        }else{
            int NJonlineNum = countCompanyVelOnlineNum(node.getChildren());
            int allacc = countCompanyVelNum(node.getChildren());
            onlineNum =  NJonlineNum + node.getOnlineNum();
            allNum = allacc + node.getAllNum();
        }
        int offlineNum = allNum - onlineNum;
        viewHolder.tvLetter.setVisibility(View.GONE);
        String title;
        // The count suffix is omitted when both counts are 0. Status 2 shows offline/total;
        // anything else shows online/total.
        if (onlineNum == 0 && allNum == 0){
            title = node.getName();
        }else{
            if(mDevStatus == 2){
                title = node.getName() + " ("+ offlineNum + "/" + allNum  + ")";
            }else{
                title = node.getName() + " ("+ onlineNum + "/" + allNum  + ")";
            }

        }
        viewHolder.tvTitle.setText(title);
        String subTitle = "";

        // 不是叶节点,设置关闭或者展开图片的工作
        if (!node.isLeafOrNot()) {
            if (node.getExpanded()) {
                viewHolder.ivImage.setImageResource(R.drawable.btn_coalesce);
            } else {
                viewHolder.ivImage.setImageResource(R.drawable.btn_expand);
            }
        } else {
            VehicleInfo vInfo = gDispatchApp.findVehicleWithVehiIdno(node.getOid());
            if(vInfo != null){
                viewHolder.ivImage.setImageResource(GpsUtil.parseStatusImage(gDispatchApp, vInfo, vInfo.getIcon(), false, false));
                subTitle = vInfo.getAddress();
            }
        }

        // The subtitle shows only with geo address enabled and a non-empty vehicle address; group
        // rows always hide it.
        if(gDispatchApp.isGeoAddress()){
            if(subTitle != null && !subTitle.isEmpty()){
                viewHolder.tvSubTitle.setText(subTitle);
                viewHolder.tvSubTitle.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tvSubTitle.setVisibility(View.GONE);
            }
        }else{
            viewHolder.tvSubTitle.setVisibility(View.GONE);
        }

        // 设置不同层节点的缩进
        int padding = 45;
        // 45 px per level, e.g. level 2 gives 90. It is set on every bind because rows are
        // recycled.
        convertView.setPadding(padding * (node.getLevel()), 0, 0, 0);
        convertView.setBackgroundResource(R.drawable.list_item_selector);
        return convertView;
    }

    public int getPositionForSection(int section) {
        // Section 33 maps straight to position 0 without scanning.
        if(section == 33) return 0;
        for (int i = 0; i < getCount(); i++) {
            String sortStr = nodeListToShow.get(i).getLetter();
            // Compares the uppercased first letter, so an empty or null letter throws. It returns
            // the index one past the first match, or -1 when nothing matches.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i + 1;
            }
        }

        return -1;
    }

    public int getSectionForPosition(int position) {
        return 0;
    }

    public Object[] getSections() {
        return null;
    }

    /**
     * Sums getAllNum over the list and all its descendants; a null list counts as 0.
     */
    private int countCompanyVelNum(List<ListNodeEx> list){
        int accNum = 0;
        if(list == null) return 0;
        for(int i = 0; i < list.size(); i++ ){
            accNum += countCompanyVelNum(list.get(i).getChildren()) + list.get(i).getAllNum();
        }
        return accNum;
    }

    /**
     * Same recursion as countCompanyVelNum, over getOnlineNum.
     */
    private int countCompanyVelOnlineNum(List<ListNodeEx> list){
        int onlineNum = 0;
        if(list == null) return 0;
        for(int i = 0; i < list.size(); i++ ){
            onlineNum += countCompanyVelOnlineNum(list.get(i).getChildren()) + list.get(i).getOnlineNum();
        }
        return onlineNum;
    }

    static final class ViewHolder {
        TextView tvTitle;
        TextView tvSubTitle;
        TextView tvLetter;
        ImageView ivImage;
    }
}
